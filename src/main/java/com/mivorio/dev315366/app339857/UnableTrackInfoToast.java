/*
 * Removes dialog 3, then shows a long toast with the unable_to_get_track_info message.
 */
package com.mivorio.dev315366.app339857;

import android.widget.Toast;

final class UnableTrackInfoToast implements Runnable
{
  final Radio57086 radio;

  UnableTrackInfoToast(Radio57086 radio)
  {
    this.radio = radio;
  }

  public final void run()
  {
    radio.removeDialog(3);
    Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
