package com.mivorio.dev315366.app339857;

/**
 * Refreshes the position display and reposts itself every 1000 ms while playing.
 */
final class Radio57097$PositionUpdater implements Runnable {
    final Radio57097 radio;

    Radio57097$PositionUpdater(Radio57097 radio) {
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
            radio.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
            if (radio.audioService.isPlaying() && radio.timeCurrentView != null) {
                radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
            }
        }
    }
}
