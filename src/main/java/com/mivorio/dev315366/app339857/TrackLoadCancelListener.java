/*
 * When the dialog is cancelled and a trackInfoTask exists, stops it with cancel(true), which may
 * interrupt its thread. It then clears the task and the pending track and removes dialog id 3.
 * Without a task it does nothing.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class TrackLoadCancelListener implements DialogInterface.OnCancelListener {

   final Radio57095 radio;


   TrackLoadCancelListener(Radio57095 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.radio.trackInfoTask != null) {
         this.radio.trackInfoTask.cancel(true);
         Radio57095.clearTrackInfoTask(this.radio);
         Radio57095.clearPendingTrack(this.radio);
         this.radio.removeDialog(3);
      }
   }
}
