/*
 * Moves the given ScrollView to x 0 and to the radio's trackInfoScrollY. The offset is read at run
 * time rather than at construction.
 */
package com.mivorio.dev315366.app339857;

import android.widget.ScrollView;

final class ScrollToRunnable3 implements Runnable {

   final Radio57095 radio;
   final ScrollView scrollView;


   ScrollToRunnable3(Radio57095 radio, ScrollView scrollView) {
      this.radio = radio;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
   }
}
