/*
 * Scrolls the given view to the Radio57092 screen's saved trackInfoScrollY and keeps the
 * horizontal offset at zero.
 */
package com.mivorio.dev315366.app339857;

import android.widget.ScrollView;

final class ScrollToRunnable2 implements Runnable {
    final Radio57092 radio;
    final ScrollView view;
    ScrollToRunnable2(Radio57092 owner, ScrollView scrollView) {
        radio = owner;
        view = scrollView;
    }
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
        return;
    }
}
