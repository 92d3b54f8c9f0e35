/*
 * Copies the playback position from the audio service into the seek bar and elapsed-time text of
 * Radio57103. While the service is playing, it reposts positionUpdateRunnable one second later.
 */
package com.mivorio.dev315366.app339857;

final class ProgressUpdater3 implements Runnable {
    final Radio57103 radio;

    ProgressUpdater3(Radio57103 radio1) {
        radio = radio1;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int i = radio.audioService.getPosition();
                // A position of -1 is shown as 0:00 in the text, while the bar is still given -1
                // as it is.
                if (i != -1) {
                    radio.seekBar.setProgress(i);
                    radio.setCurrentTimeText(Radio57103.formatTime(i));
                } else {
                    radio.seekBar.setProgress(i);
                    radio.setCurrentTimeText("0:00");
                }
                // The next update is posted only while the service plays, so pausing or stopping
                // ends the one-second cycle.
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.positionUpdateRunnable, 1000L);
            } else {
                // Without a seek bar, only the text is updated and the time view carries the
                // repost instead.
                Radio57103 radio1 = radio;
                Radio57103.access$3700();
                int j = radio.audioService.getPosition();
                if (j != -1) {
                    radio.setCurrentTimeText(Radio57103.formatTime(j));
                } else {
                    radio.setCurrentTimeText("0:00");
                }
                if (radio.audioService.isPlaying())
                    radio.currentTimeView.postDelayed(radio.positionUpdateRunnable, 1000L);
            }
        }
    }
}
