/*
 * When the dialog is cancelled, cancels infoTask on Radio57104, clears the task and pending-track
 * references, and removes dialog 3. Without a task, nothing happens.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class RadioTaskCancelListenerAlt implements android.content.DialogInterface.OnCancelListener {
    final Radio57104 radio;

    RadioTaskCancelListenerAlt(Radio57104 radio1) {
        radio = radio1;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            Radio57104.clearTrackInfoTask(radio);
            Radio57104.clearPendingTrack(radio);
            radio.removeDialog(3);
        }
    }
}
