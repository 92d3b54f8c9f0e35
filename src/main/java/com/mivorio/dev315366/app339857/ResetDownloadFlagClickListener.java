/*
 * Any button click on the dialog clears the activity's showingTrackInfo flag, which the track-info
 * callbacks set before showing dialog 2.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class ResetDownloadFlagClickListener implements DialogInterface.OnClickListener
{
  final Radio57086 radio;

  ResetDownloadFlagClickListener(Radio57086 radio)
  {
    this.radio = radio;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    radio.showingTrackInfo = false;
  }
}
