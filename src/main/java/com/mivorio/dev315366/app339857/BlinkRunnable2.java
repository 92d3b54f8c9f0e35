/*
 * Flashes the radio's timeCurrentView by using its startedFromNotification field as a phase bit:
 * each run shows the view when the bit is true, hides it when false, and then inverts the bit.
 */
package com.mivorio.dev315366.app339857;

import android.view.View;

final class BlinkRunnable2 implements Runnable {

   final Radio57096 radio;


   BlinkRunnable2(Radio57096 radio) {
      this.radio = radio;
   }

   // Toggles the visibility of the current time view on each run.
   @Override
   public final void run() {
      // With no time view, nothing happens and the bit keeps its value. For example, a true bit
      // shows the view and stores false, so the next run hides it.
      if(this.radio.timeCurrentView != null) {
         if(this.radio.startedFromNotification) {
            this.radio.timeCurrentView.setVisibility(View.VISIBLE);
         } else {
            this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
         }

         Radio57096 owner = this.radio;
         boolean visible = this.radio.startedFromNotification;
         boolean toggled = false;
         if(!visible) {
            toggled = true;
         }

         owner.startedFromNotification = toggled;
      }

   }
}
