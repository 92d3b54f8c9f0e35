/*
 * Removes dialog id 3 and shows a long toast with unable_to_get_track_info. It works on the UI, so
 * it must run on the main thread.
 */
package com.mivorio.dev315366.app339857;

import android.widget.Toast;

final class TrackInfoErrorRunnable22 implements Runnable {

   final Radio57096 radio;


   TrackInfoErrorRunnable22(Radio57096 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      this.radio.removeDialog(3);
      Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
