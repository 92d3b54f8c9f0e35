/*
 * Cancelling the dialog clears showingTrackInfo, which the track-info callbacks set to true just
 * before showing dialog 2.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class ResetDownloadFlagListener implements DialogInterface.OnCancelListener
{
  final Radio57086 radio;

  ResetDownloadFlagListener(Radio57086 radio)
  {
    this.radio = radio;
  }

  public final void onCancel(DialogInterface dialog)
  {
    radio.showingTrackInfo = false;
  }
}
