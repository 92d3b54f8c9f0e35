/*
 * Reads the service position and puts it on the seek bar and time label, showing "0:00" for -1.
 * While playing, it reposts itself after a second, so the loop ends on its own once playback
 * stops.
 */
package com.mivorio.dev315366.app339857;

import android.view.View;

/**
 * Shows the playing position on Radio57105's seek bar and time label, once a second.
 */
final class Radio57105PositionRunnable implements Runnable {
	final Radio57105 radio;

	Radio57105PositionRunnable(Radio57105 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// Before the service binds this returns without reposting.
		if (this.radio.audioService == null) {
			return;
		}
		int position = this.radio.audioService.getPosition();

		if (this.radio.seekBar != null) {
			this.radio.seekBar.setProgress(position);
		}
		this.radio.setCurrentTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");

		// Reposting uses whichever view exists; with neither, the loop stops.
		View view = (this.radio.seekBar != null) ? this.radio.seekBar : this.radio.currentTimeView;
		if (this.radio.audioService.isPlaying() && view != null) {
			view.postDelayed(this.radio.positionRunnable, 1000L);
		}
	}
}
