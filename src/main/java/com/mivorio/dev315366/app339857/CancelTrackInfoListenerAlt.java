/*
 * Cancelling the track-info dialog stops Radio57087's running trackInfoTask, clears the task and
 * pending-track references, and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class CancelTrackInfoListenerAlt implements DialogInterface.OnCancelListener
{
  final Radio57087 radio;

  CancelTrackInfoListenerAlt(Radio57087 radio)
  {
    this.radio = radio;
  }

  public final void onCancel(DialogInterface dialog)
  {
    if (radio.trackInfoTask != null)
    {
      radio.trackInfoTask.cancel(true);

      Radio57087.clearTrackInfoTask(radio);

      Radio57087.clearPendingTrack(radio);

      radio.removeDialog(3);
    }
  }
}
