/*
 * Reads trackInfoScrollY when run, not when constructed, so a value changed in between is the one
 * applied.
 */
package com.mivorio.dev315366.app339857;

import android.widget.ScrollView;

/**
 * Restores the track-info dialog's vertical offset saved in trackInfoScrollY.
 */
final class Radio57097$ScrollToBottomRunnable implements Runnable {
    final Radio57097 radio;
    final ScrollView scrollView;

    Radio57097$ScrollToBottomRunnable(Radio57097 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // The horizontal offset is always 0.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
