/*
 * Clears the radio activity's showingTrackInfo flag whenever the dialog it listens to is
 * cancelled, so the flag no longer reports that dialog as showing.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {

   final Radio57095 radio;


   DialogCancelListener2(Radio57095 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.radio.showingTrackInfo = false;
   }
}
