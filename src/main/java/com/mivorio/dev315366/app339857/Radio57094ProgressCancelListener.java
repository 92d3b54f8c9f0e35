package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class Radio57094ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio57094 radio;
    Radio57094ProgressCancelListener(Radio57094 owner) {
        radio = owner;
    }
    // Cancelling the progress dialog stops the running lookup.
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.killTrackInfoTask();
            radio.dismissLoadingDialog();
            radio.removeDialog(3);
        }
    }
}
