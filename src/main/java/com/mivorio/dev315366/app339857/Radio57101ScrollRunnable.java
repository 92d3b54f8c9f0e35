/*
 * Scrolls the given ScrollView to x 0 and the radio's trackInfoScrollY, read when run rather than
 * when this object is built.
 */
package com.mivorio.dev315366.app339857;

import android.widget.ScrollView;

final class Radio57101ScrollRunnable implements Runnable {
  final Radio57101 radio;
  final ScrollView scrollView;

  Radio57101ScrollRunnable(Radio57101 radio, ScrollView scrollView)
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
