/*
 * Removes dialog 3, then shows a long toast with the unable_to_get_track_info message; it touches
 * UI, so it needs the main thread.
 */
package com.mivorio.dev315366.app339857;

import android.widget.Toast;

final class Radio57101ErrorToastRunnable implements Runnable {
  final Radio57101 radio;

  Radio57101ErrorToastRunnable(Radio57101 radio) {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    this.radio.removeDialog(3);
    Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
