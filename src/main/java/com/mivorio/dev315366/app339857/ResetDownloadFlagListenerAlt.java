/*
 * Cancelling the dialog clears Radio57087's showingTrackInfo, which its track-info callbacks set
 * just before showing dialog 2.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class ResetDownloadFlagListenerAlt implements DialogInterface.OnCancelListener
{
  final Radio57087 radio;

  ResetDownloadFlagListenerAlt(Radio57087 radio)
  {
    this.radio = radio;
  }

  public final void onCancel(DialogInterface dialog)
  {
    radio.showingTrackInfo = false;
  }
}
