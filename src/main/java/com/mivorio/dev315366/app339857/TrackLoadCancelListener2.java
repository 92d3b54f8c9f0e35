/*
 * When the dialog is cancelled and a pendingTask exists, cancels it with cancel(true), which may
 * interrupt its thread. It then clears the track-info task and the pending track and removes
 * dialog id 3. With no task, nothing happens.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class TrackLoadCancelListener2 implements DialogInterface.OnCancelListener {

   final Radio57096 radio;


   TrackLoadCancelListener2(Radio57096 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.radio.pendingTask != null) {
         this.radio.pendingTask.cancel(true);
         Radio57096.clearTrackInfoTask(this.radio);
         Radio57096.clearPendingTrack(this.radio);
         this.radio.removeDialog(3);
      }
   }
}
