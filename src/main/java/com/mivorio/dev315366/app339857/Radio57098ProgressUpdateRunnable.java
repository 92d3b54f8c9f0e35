package com.mivorio.dev315366.app339857;

/**
 * Refreshes Radio57098's position display and reposts itself every 1000 ms while playing.
 */
final class Radio57098ProgressUpdateRunnable implements Runnable {
    final Radio57098 radio;

    Radio57098ProgressUpdateRunnable(Radio57098 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            int position = radio.audioService.getPosition();
            if (radio.seekBar != null) {
                radio.seekBar.setProgress(position);
            }
            // -1 means the service has no position.
            radio.setElapsedText(position != -1 ? TimeFormatter.format(position) : "0:00");
            if (radio.audioService.isPlaying() && radio.currentTimeView != null) {
                radio.currentTimeView.postDelayed(radio.progressUpdater, 1000L);
            }
        }
    }
}
