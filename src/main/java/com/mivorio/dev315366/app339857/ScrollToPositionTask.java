/*
 * Scrolls the given ScrollView to the offset in trackInfoScrollY, with x fixed at 0. The offset is
 * read when the task runs, not when it is built.
 */
package com.mivorio.dev315366.app339857;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
    ScrollToPositionTask(Radio57100 outer, ScrollView scrollview) {
        radio = outer;
        view = scrollview;
    }

    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio57100 radio;
    final ScrollView view;
}
