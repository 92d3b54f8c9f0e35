/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY, reading that value when
 * run rather than when built.
 */
package com.mivorio.dev315366.app339857;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2
    implements Runnable
{

    ScrollToPositionRunnable2(Radio57098 activity, ScrollView scrollview)
    {
        radio = activity;
        view = scrollview;
    }

    @Override
    public final void run()
    {
        view.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio57098 radio;
    final ScrollView view;
}
