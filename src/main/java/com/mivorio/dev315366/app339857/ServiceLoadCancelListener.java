/*
 * On cancel of its dialog, stops the running track-info task with interruption allowed, then
 * clears the task and pending track and removes dialog 3. If no task is set, nothing happens.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class ServiceLoadCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    ServiceLoadCancelListener(Radio57099 activity)
    {
        radio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(radio.trackInfoTask != null)
        {
            radio.trackInfoTask.cancel(true);
            Radio57099.clearTrackInfoTask(radio);
            Radio57099.clearPendingTrack(radio);
            radio.removeDialog(3);
        }
    }

    final Radio57099 radio;
}
