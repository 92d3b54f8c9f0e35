/*
 * Scrolls the given view to the Radio57093 screen's saved trackInfoScrollY and keeps the
 * horizontal offset at zero.
 */
package com.mivorio.dev315366.app339857;

import android.widget.ScrollView;

final class ScrollToRunnableAlt implements Runnable {
    final Radio57093 radio;
    final ScrollView view;
    ScrollToRunnableAlt(Radio57093 owner, ScrollView scrollView) {
        radio = owner;
        view = scrollView;
    }
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
        return;
    }
}
