/*
 * Scrolls the given view to the activity's trackInfoScrollY with x fixed at 0; the offset is read
 * at run time, not at construction.
 */
package com.mivorio.dev315366.app339857;

import android.widget.ScrollView;

final class ServiceScrollToRunnable
    implements Runnable
{

    ServiceScrollToRunnable(Radio57099 activity, ScrollView scrollview)
    {
        radio = activity;
        view = scrollview;
    }

    @Override
    public final void run()
    {
        view.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio57099 radio;
    final ScrollView view;
}
