/*
 * Updates Radio57086's seek bar and elapsed-time text from audioService's position, then reposts
 * radio.progressUpdater every 1000 ms while playback is playing. The loop ends once playback stops
 * or the service is null.
 */
package com.mivorio.dev315366.app339857;

final class StreamProgressRunnable implements Runnable {
    final Radio57086 radio;

    StreamProgressRunnable(Radio57086 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            int position;
            if (radio.seekBar != null) {
                position = radio.audioService.getPosition();
                // A position of -1 shows "0:00" as the elapsed time while the seek bar is still
                // given -1.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    Radio57086.showElapsedTime(radio, Radio57086.formatTime(position));
                } else {
                    radio.seekBar.setProgress(position);
                    Radio57086.showElapsedTime(radio, "0:00");
                }

                // The runnable reposted is the one held in radio.progressUpdater, not necessarily
                // this instance.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
                }
            } else {
                // With no seek bar, only the text is updated, and the repost goes through
                // timeView, which must be non-null in this branch.
                Radio57086.access$3700();
                position = radio.audioService.getPosition();
                if (position != -1) {
                    Radio57086.showElapsedTime(radio, Radio57086.formatTime(position));
                } else {
                    Radio57086.showElapsedTime(radio, "0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.timeView.postDelayed(radio.progressUpdater, 1000L);
                }
            }
        }

    }
}
