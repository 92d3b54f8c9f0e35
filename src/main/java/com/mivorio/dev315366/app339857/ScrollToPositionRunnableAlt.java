/*
 * Scrolls the given view to Radio57087's trackInfoScrollY, reading the value when it runs, and
 * keeps the horizontal offset at zero.
 */
package com.mivorio.dev315366.app339857;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt implements Runnable
{
  final Radio57087 radio;
  final ScrollView view;

  ScrollToPositionRunnableAlt(Radio57087 radio, ScrollView view)
  {
    this.radio = radio;
    this.view = view;
  }

  public final void run()
  {
    view.scrollTo(0, radio.trackInfoScrollY);
  }
}
