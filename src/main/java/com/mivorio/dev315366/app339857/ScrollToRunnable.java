/*
 * Scrolls the ScrollView to x 0 and to the y stored in radio.trackInfoScrollY, reading that field
 * when run rather than when constructed.
 */
package com.mivorio.dev315366.app339857;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {
    final Radio57085 radio;
    final ScrollView scrollView;

    ScrollToRunnable(Radio57085 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
