/*
 * Shows the playback service's position as elapsed time, and on the seek bar when there is one. It
 * reposts itself one second later while the service is playing.
 */
package com.mivorio.dev315366.app339857;

final class Radio57091ProgressUpdater implements Runnable {

	final Radio57091 radio;

	Radio57091ProgressUpdater(final Radio57091 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (this.radio.audioService != null) {
			if (this.radio.seekBar != null) {
				final int position = this.radio.audioService.getPosition();
				// A position of -1 is shown as 0:00 instead of being formatted, while the seek bar
				// still receives -1.
				if (position != -1) {
					this.radio.seekBar.setProgress(position);
					Radio57091.showElapsedTime(this.radio, Radio57091.formatTime(position));
				} else {
					this.radio.seekBar.setProgress(position);
					Radio57091.showElapsedTime(this.radio, "0:00");
				}
				if (this.radio.audioService.isPlaying()) {
					// No repost once playback stops, so the loop ends until something posts
					// progressUpdater again.
					this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000L);
				}
			} else {
				// With no seek bar, refreshSeekState runs first and the next tick is posted on
				// timeCurrentView.
				Radio57091.refreshSeekState();
				final int position = this.radio.audioService.getPosition();
				if (position != -1) {
					Radio57091.showElapsedTime(this.radio, Radio57091.formatTime(position));
				} else {
					Radio57091.showElapsedTime(this.radio, "0:00");
				}
				if (this.radio.audioService.isPlaying()) {
					this.radio.timeCurrentView.postDelayed(this.radio.progressUpdater, 1000L);
				}
			}
		}
	}
}
