/*
 * Cancels Radio57097's running track-info task with interruption, clears the task and its pending
 * item, and removes dialog 3 so it is rebuilt when shown again.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

/**
 * Stops the pending track-info lookup when its progress dialog is cancelled.
 */
final class Radio57097$TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio57097 radio;

    Radio57097$TrackInfoProgressCancelListener(Radio57097 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Without a running task, the cancel changes nothing.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
