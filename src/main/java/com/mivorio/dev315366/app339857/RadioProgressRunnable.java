/*
 * Updates Radio57085's seek bar and elapsed-time text from audioService's position, then reposts
 * radio.progressUpdater every 1000 ms while playback is playing. This forms a loop that ends once
 * playback stops or the service is null.
 */
package com.mivorio.dev315366.app339857;

final class RadioProgressRunnable implements Runnable {
    final Radio57085 radio;

    RadioProgressRunnable(Radio57085 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            int position;
            if (radio.seekBar != null) {
                position = radio.audioService.getPosition();
                // A position of -1 shows "0:00" as the elapsed time, although the seek bar is
                // still given -1.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    Radio57085.showElapsedTime(radio, Radio57085.formatTime(position));
                } else {
                    radio.seekBar.setProgress(position);
                    Radio57085.showElapsedTime(radio, "0:00");
                }

                // The runnable reposted is the one held in radio.progressUpdater, not necessarily
                // this instance.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
                }
            } else {
                // With no seek bar, only the text is updated, and the repost goes through
                // timeCurrentView, which must be non-null in this branch.
                Radio57085.access$3700();
                position = radio.audioService.getPosition();
                if (position != -1) {
                    Radio57085.showElapsedTime(radio, Radio57085.formatTime(position));
                } else {
                    Radio57085.showElapsedTime(radio, "0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
                }
            }
        }

    }
}
