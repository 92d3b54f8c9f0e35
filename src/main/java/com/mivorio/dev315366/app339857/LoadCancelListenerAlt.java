/*
 * When the dialog is cancelled, stops the running Radio57093 track info task, clears its reference
 * and the pending track, and removes dialog 3. If no task is set, nothing happens.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class LoadCancelListenerAlt implements DialogInterface.OnCancelListener {
    final Radio57093 radio;
    LoadCancelListenerAlt(Radio57093 owner) {
        radio = owner;
    }
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.clearTrackInfoTask();
            radio.clearPendingTrack();
            radio.removeDialog(3);
        }
        return;
    }
}
