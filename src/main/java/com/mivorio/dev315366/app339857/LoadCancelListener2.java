/*
 * When the dialog it listens to is cancelled, stops a running track-info task, clears the task and
 * pending-track references and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class LoadCancelListener2
    implements android.content.DialogInterface.OnCancelListener
{

    LoadCancelListener2(Radio57098 activity)
    {
        radio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(radio.infoTask != null)
        {
            // Passing true lets the task's worker thread be interrupted.
            radio.infoTask.cancel(true);
            Radio57098.clearTrackInfoTask(radio);
            Radio57098.clearPendingTrack(radio);
            radio.removeDialog(3);
        }
    }

    final Radio57098 radio;
}
