/*
 * Updates the Radio57093 playback position once, then reposts itself after 1000 ms while the
 * service is playing, so the loop ends on its own when playback stops. It updates the seek bar
 * when one exists and the current-time text in either case, showing 0:00 when the position is -1.
 */
package com.mivorio.dev315366.app339857;

final class ProgressUpdater implements Runnable {
    final Radio57093 radio;
    ProgressUpdater(Radio57093 owner) {
        radio = owner;
    }
    public final void run() {
        if (radio.audioService != null) {
            // Without a seek bar, the repost goes through currentTimeView, which must then be
            // non-null.
            if (radio.seekBar == null) {
                Radio57093.checkState();
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    radio.setCurrentTime("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.progressUpdater, 1000L);
                }
            } else {
                int position = radio.audioService.getPosition();
                // The seek bar receives -1 unchanged, while the text shows 0:00 for it.
                radio.seekBar.setProgress(position);
                if (position != -1) {
                    radio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    radio.setCurrentTime("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
                }
            }
        }
        return;
    }
}
