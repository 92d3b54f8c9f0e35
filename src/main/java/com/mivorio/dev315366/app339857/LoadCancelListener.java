/*
 * When the dialog is cancelled, stops the running Radio57092 track info task, clears its reference
 * and the pending track, and removes dialog 3. If no task is set, nothing happens.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
    final Radio57092 radio;
    LoadCancelListener(Radio57092 owner) {
        radio = owner;
    }
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            Radio57092.clearTrackInfoTask(radio);
            Radio57092.clearPendingTrack(radio);
            radio.removeDialog(3);
        }
        return;
    }
}
