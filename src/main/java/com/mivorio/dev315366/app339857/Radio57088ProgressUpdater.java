/*
 * Reads the playback position from radio's audio service and shows it on the seek bar, if one
 * exists, and in the elapsed-time label. It reposts radio.progressUpdater one second later only
 * while the service is playing, so the loop ends by itself on pause or stop.
 */
package com.mivorio.dev315366.app339857;

/**
 * Runnable that updates the seek bar progress and current-time label
 * while playback is active.
 */
final class Radio57088ProgressUpdater implements Runnable {

	final Radio57088 radio;

	Radio57088ProgressUpdater(Radio57088 radio) {
		this.radio = radio;
	}

	public void run() {
		if (radio.audioService == null) {
			return;
		}

		if (radio.seekBar != null) {
			int pos = radio.audioService.getPosition();
			// A position of -1 still goes to the seek bar, but the label shows 0:00 instead of a
			// formatted time.
			if (pos != -1) {
				radio.seekBar.setProgress(pos);
				Radio57088.showElapsedTime(radio, Radio57088.formatTime(pos));
			} else {
				radio.seekBar.setProgress(pos);
				Radio57088.showElapsedTime(radio, "0:00");
			}

			if (radio.audioService.isPlaying()) {
				radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
			}
		} else {
			Radio57088.updatePositionTimer();
			int pos2 = radio.audioService.getPosition();
			if (pos2 != -1) {
				Radio57088.showElapsedTime(radio, Radio57088.formatTime(pos2));
			} else {
				Radio57088.showElapsedTime(radio, "0:00");
			}

			if (radio.audioService.isPlaying()) {
				radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
			}
		}
	}
}
