/*
 * Cancelling the track-info dialog stops a running background task, clears the task and
 * pending-track references, and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class CancelTrackInfoListener implements DialogInterface.OnCancelListener
{
  final Radio57086 radio;

  CancelTrackInfoListener(Radio57086 radio)
  {
    this.radio = radio;
  }

  public final void onCancel(DialogInterface dialog)
  {
    if (radio.pendingTask != null)
    {
      radio.pendingTask.cancel(true);

      Radio57086.clearTrackInfoTask(radio);

      Radio57086.clearPendingTrack(radio);

      radio.removeDialog(3);
    }
  }
}
