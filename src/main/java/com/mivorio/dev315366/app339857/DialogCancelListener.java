/*
 * When the dialog is cancelled, resets the Radio57092 showingTrackInfo flag, which the track info
 * loaders set before calling showDialog(2).
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Radio57092 radio;
    DialogCancelListener(Radio57092 owner) {
        radio = owner;
    }
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
        return;
    }
}
