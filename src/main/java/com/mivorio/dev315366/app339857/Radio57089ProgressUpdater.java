/*
 * Shows the service's playback position on the seek bar, if present, and in the elapsed-time
 * label. It reposts radio.positionUpdater after one second only while playing, so updates stop on
 * their own once playback pauses or stops and a new post is needed to restart them.
 */
package com.mivorio.dev315366.app339857;

/**
 * Runnable that refreshes the seek bar progress and current-time label
 * at a regular interval during audio playback.
 */
final class Radio57089ProgressUpdater implements Runnable {

	final Radio57089 radio;

	Radio57089ProgressUpdater(Radio57089 radio) {
		this.radio = radio;
	}

	public void run() {
		if (radio.audioService == null) {
			return;
		}

		if (radio.seekBar != null) {
			int pos = radio.audioService.getPosition();
			// A position of -1 is still passed to the seek bar, while the label falls back to
			// 0:00.
			if (pos != -1) {
				radio.seekBar.setProgress(pos);
				Radio57089.showElapsedTime(radio, Radio57089.formatTime(pos));
			} else {
				radio.seekBar.setProgress(pos);
				Radio57089.showElapsedTime(radio, "0:00");
			}

			if (radio.audioService.isPlaying()) {
				radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
			}
		} else {
			// Without a seek bar the position timer is updated and the loop is posted on the time
			// label instead.
			Radio57089.updatePositionTimer();
			int pos2 = radio.audioService.getPosition();
			if (pos2 != -1) {
				Radio57089.showElapsedTime(radio, Radio57089.formatTime(pos2));
			} else {
				Radio57089.showElapsedTime(radio, "0:00");
			}

			if (radio.audioService.isPlaying()) {
				radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
			}
		}
	}
}
