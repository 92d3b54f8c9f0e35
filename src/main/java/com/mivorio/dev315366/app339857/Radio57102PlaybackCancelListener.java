/*
 * Clears the radio's showingTrackInfo flag when the dialog it is attached to is cancelled; the
 * argument is unused.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class Radio57102PlaybackCancelListener implements DialogInterface.OnCancelListener {
  final Radio57102 radio;

  Radio57102PlaybackCancelListener(Radio57102 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialogInterface)
  {
    this.radio.showingTrackInfo = false;
  }
}
