/*
 * On cancel of the dialog it is attached to, clears the radio's showingTrackInfo flag; the dialog
 * argument is not used.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class Radio57101PlaybackCancelListener implements DialogInterface.OnCancelListener {
  final Radio57101 radio;

  Radio57101PlaybackCancelListener(Radio57101 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialogInterface)
  {
    this.radio.showingTrackInfo = false;
  }
}
