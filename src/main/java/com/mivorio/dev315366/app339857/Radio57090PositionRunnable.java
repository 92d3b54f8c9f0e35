/*
 * Self-rescheduling position updater: each run reads the service position, shows it on the seek
 * bar and time text, and reposts radio.positionRunnable after 1000 ms only while the service is
 * playing, so the loop ends on pause or stop.
 */
package com.mivorio.dev315366.app339857;

final class Radio57090PositionRunnable implements Runnable {
    Radio57090PositionRunnable(Radio57090 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // -1 means no position: the text shows 0:00 while the seek bar still gets -1.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTimeText(Radio57090.formatTime(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionRunnable, 1000L);
                }
            } else {
                // Without a seek bar, playback state is re-synced on each tick before the text is
                // updated.
                radio.syncPlaybackState();
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setCurrentTimeText(Radio57090.formatTime(position));
                } else {
                    radio.setCurrentTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // Here currentTimeView must be non-null, since it posts the next tick
                    // unchecked.
                    radio.currentTimeView.postDelayed(radio.positionRunnable, 1000L);
                }
            }
        }
    }

    final Radio57090 radio;
}
