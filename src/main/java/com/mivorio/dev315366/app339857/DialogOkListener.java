/*
 * Clears the radio activity's showingTrackInfo flag on a click of any dialog button. The which
 * argument is never examined, so every button has the same effect.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {

   final Radio57095 radio;


   DialogOkListener(Radio57095 radio) {
      this.radio = radio;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.radio.showingTrackInfo = false;
   }
}
