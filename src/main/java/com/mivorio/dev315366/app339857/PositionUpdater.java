package com.mivorio.dev315366.app339857;

import android.view.View;

final class PositionUpdater implements Runnable {
    final Radio57094 radio;
    PositionUpdater(Radio57094 owner) {
        radio = owner;
    }
    // Shows the position on the seek bar (if any) and as time, once a second while playing.
    public final void run() {
        if (radio.audioService != null) {
            int position = radio.audioService.getPosition();
            if (radio.seekBar != null) {
                radio.seekBar.setProgress(position);
            }
            radio.setCurrentTime(position != -1 ? TimeFormatter.format(position) : "0:00");
            View view = radio.seekBar != null ? radio.seekBar : radio.currentTimeView;
            if (radio.audioService.isPlaying() && view != null) {
                view.postDelayed(radio.positionUpdater, 1000L);
            }
        }
    }
}
