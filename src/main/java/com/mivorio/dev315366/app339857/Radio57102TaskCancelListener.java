/*
 * If a trackInfoTask exists when its dialog is cancelled, cancels it with interruption, clears the
 * task and pending track, then removes dialog 3; otherwise does nothing.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class Radio57102TaskCancelListener implements DialogInterface.OnCancelListener {
  final Radio57102 radio;

  Radio57102TaskCancelListener(Radio57102 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialogInterface)
  {
    if (this.radio.trackInfoTask != null) {
      this.radio.trackInfoTask.cancel(true);

      Radio57102.clearTrackInfoTask(this.radio);

      Radio57102.clearPendingTrack(this.radio);

      this.radio.removeDialog(3);
    }
  }
}
