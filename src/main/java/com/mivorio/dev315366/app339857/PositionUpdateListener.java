/*
 * Runnable bound to one Radio57095 that toggles its elapsed-time view between visible and
 * invisible, flipping extraFlag after each call.
 */
package com.mivorio.dev315366.app339857;

import android.view.View;

final class PositionUpdateListener implements Runnable {

   final Radio57095 radio;


   PositionUpdateListener(Radio57095 radio) {
      this.radio = radio;
   }

   // Each tick flips the elapsed time between visible and invisible.
   @Override
   public final void run() {
      // Does nothing until the view exists.
      if(this.radio.currentTimeView != null) {
         this.radio.currentTimeView.setVisibility(this.radio.extraFlag ? View.VISIBLE : View.INVISIBLE);
         this.radio.extraFlag = !this.radio.extraFlag;
      }
   }
}
