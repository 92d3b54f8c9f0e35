/*
 * Cancel listener for a pending track info fetch: it interrupts the task with cancel(true), clears
 * the task and pending track, and removes dialog 3.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class Radio57090CancelTask implements DialogInterface.OnCancelListener {
    Radio57090CancelTask(Radio57090 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task running, cancelling does nothing, dialog 3 included.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.clearTrackInfoTask();
            radio.clearPendingTrack();
            radio.removeDialog(3);
        }
    }

    final Radio57090 radio;
}
