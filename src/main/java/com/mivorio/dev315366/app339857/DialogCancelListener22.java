/*
 * Clears the Radio57096 activity's showingTrackInfo flag whenever the dialog it listens to is
 * cancelled, so the flag stops reporting the dialog as showing.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class DialogCancelListener22 implements DialogInterface.OnCancelListener {

   final Radio57096 radio;


   DialogCancelListener22(Radio57096 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.radio.showingTrackInfo = false;
   }
}
