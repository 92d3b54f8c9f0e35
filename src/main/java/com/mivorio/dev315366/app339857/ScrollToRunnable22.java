/*
 * Scrolls the given ScrollView to x 0 and to the radio's trackInfoScrollY. That value is read when
 * the runnable runs, not when it is built.
 */
package com.mivorio.dev315366.app339857;

import android.widget.ScrollView;

final class ScrollToRunnable22 implements Runnable {

   final Radio57096 radio;
   final ScrollView scrollView;


   ScrollToRunnable22(Radio57096 radio, ScrollView scrollView) {
      this.radio = radio;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
   }
}
