/*
 * Restores the track info scroll view to the saved vertical offset radio.trackInfoScrollY, at
 * horizontal position 0; the offset is read when run, not when built.
 */
package com.mivorio.dev315366.app339857;

import android.widget.ScrollView;

final class Radio57090ScrollRunnable implements Runnable {
    Radio57090ScrollRunnable(Radio57090 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio57090 radio;

    final ScrollView scrollView;
}
