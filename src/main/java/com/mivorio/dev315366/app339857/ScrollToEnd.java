package com.mivorio.dev315366.app339857;

import android.widget.ScrollView;

final class ScrollToEnd implements Runnable {
    final Radio57094 radio;
    final ScrollView view;
    ScrollToEnd(Radio57094 owner, ScrollView scrollView) {
        radio = owner;
        view = scrollView;
    }
    // Restores the saved vertical scroll position of the track info.
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
