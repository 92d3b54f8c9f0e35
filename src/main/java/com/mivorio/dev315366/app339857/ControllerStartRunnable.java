/*
 * Restarts the holder's controller by calling reset before start, so each run begins from a reset
 * state.
 */
package com.mivorio.dev315366.app339857;

final class ControllerStartRunnable implements Runnable {

   final RadioHolder holder;


   ControllerStartRunnable(RadioHolder holder) {
      this.holder = holder;
   }

   @Override
   public final void run() {
      this.holder.controller.reset();
      this.holder.controller.start();
   }
}
