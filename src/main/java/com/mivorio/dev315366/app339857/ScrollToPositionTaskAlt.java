/*
 * Scrolls the given scroll view to the vertical offset in trackInfoScrollY, reading it at run time
 * rather than at construction.
 */
package com.mivorio.dev315366.app339857;

import android.widget.ScrollView;

final class ScrollToPositionTaskAlt implements Runnable {
    final Radio57104 radio;
    final ScrollView scrollView;

    ScrollToPositionTaskAlt(Radio57104 radio1, ScrollView scrollview) {
        radio = radio1;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
