/*
 * Scrolls the ScrollView to x 0 and the radio's trackInfoScrollY, taking the value when run, not
 * when built.
 */
package com.mivorio.dev315366.app339857;

import android.widget.ScrollView;

final class Radio57102ScrollRunnable implements Runnable {
  final Radio57102 radio;
  final ScrollView scrollView;

  Radio57102ScrollRunnable(Radio57102 radio, ScrollView scrollView)
  {
    this.radio = radio;
    this.scrollView = scrollView;
  }

  @Override
  public final void run()
  {
    this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
  }
}
