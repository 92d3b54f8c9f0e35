/*
 * Scrolls the given view vertically to the activity's trackInfoScrollY, with horizontal offset
 * zero. The value is read when run.
 */
package com.mivorio.dev315366.app339857;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable
{
  final Radio57086 radio;
  final ScrollView view;

  ScrollToPositionRunnable(Radio57086 radio, ScrollView view)
  {
    this.radio = radio;
    this.view = view;
  }

  public final void run()
  {
    view.scrollTo(0, radio.trackInfoScrollY);
  }
}
