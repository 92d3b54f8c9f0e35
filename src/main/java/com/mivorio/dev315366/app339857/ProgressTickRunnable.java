package com.mivorio.dev315366.app339857;

import android.view.View;

final class ProgressTickRunnable implements Runnable {
    final Radio57094 radio;
    ProgressTickRunnable(Radio57094 owner) {
        radio = owner;
    }
    // Each tick flips the elapsed time between visible and invisible.
    public final void run() {
        if (radio.currentTimeView != null) {
            radio.currentTimeView.setVisibility(radio.playbackStarted ? View.VISIBLE : View.INVISIBLE);
            radio.playbackStarted = !radio.playbackStarted;
        }
    }
}
