/*
 * When the dialog is cancelled, cancels the running track-info task of Radio57103, clears its task
 * and pending-track references, and removes dialog 3. If no task is running, nothing happens.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class RadioTaskCancelListener implements android.content.DialogInterface.OnCancelListener {
    final Radio57103 radio;

    RadioTaskCancelListener(Radio57103 radio1) {
        radio = radio1;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            Radio57103.clearTrackInfoTask(radio);
            Radio57103.clearPendingTrack(radio);
            radio.removeDialog(3);
        }
    }
}
