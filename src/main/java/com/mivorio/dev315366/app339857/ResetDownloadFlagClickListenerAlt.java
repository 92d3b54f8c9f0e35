/*
 * Any button click on the dialog clears Radio57087's showingTrackInfo flag, which its track-info
 * callbacks set before showing dialog 2.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class ResetDownloadFlagClickListenerAlt implements DialogInterface.OnClickListener
{
  final Radio57087 radio;

  ResetDownloadFlagClickListenerAlt(Radio57087 radio)
  {
    this.radio = radio;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    radio.showingTrackInfo = false;
  }
}
