/*
 * Copies the playback position from the audio service into the seek bar and elapsed-time text of
 * Radio57104. While the service is playing, it posts progressUpdater again one second later.
 */
package com.mivorio.dev315366.app339857;

final class ProgressUpdaterAlt implements Runnable {
    final Radio57104 radio;

    ProgressUpdaterAlt(Radio57104 radio1) {
        radio = radio1;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int i = radio.audioService.getPosition();
                // A position of -1 is written to the bar unchanged but shown as 0:00 in the text.
                if (i != -1) {
                    radio.seekBar.setProgress(i);
                    radio.setElapsedTime(Radio57104.formatTime(i));
                } else {
                    radio.seekBar.setProgress(i);
                    radio.setElapsedTime("0:00");
                }
                // No repost happens once the service stops playing, which ends the one-second
                // cycle.
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
            } else {
                // With no seek bar, the playback view is refreshed and timeCurrentView carries the
                // repost.
                Radio57104 radio1 = radio;
                Radio57104.refreshPlaybackView();
                int j = radio.audioService.getPosition();
                if (j != -1) {
                    radio.setElapsedTime(Radio57104.formatTime(j));
                } else {
                    radio.setElapsedTime("0:00");
                }
                if (radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
            }
        }
    }
}
