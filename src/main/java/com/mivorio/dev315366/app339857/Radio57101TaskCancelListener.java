/*
 * When its dialog is cancelled and a trackInfoTask exists, cancels that task with interruption,
 * clears the task and the pending track, then removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class Radio57101TaskCancelListener implements DialogInterface.OnCancelListener {
  final Radio57101 radio;

  Radio57101TaskCancelListener(Radio57101 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialogInterface)
  {
    if (this.radio.trackInfoTask != null) {
      this.radio.trackInfoTask.cancel(true);

      Radio57101.clearTrackInfoTask(this.radio);

      Radio57101.clearPendingTrack(this.radio);

      this.radio.removeDialog(3);
    }
  }
}
