/*
 * When the dialog is cancelled, resets the Radio57093 showingTrackInfo flag, which the track info
 * callbacks set before calling showDialog(2).
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class DialogCancelListenerAlt implements DialogInterface.OnCancelListener {
    final Radio57093 radio;
    DialogCancelListenerAlt(Radio57093 owner) {
        radio = owner;
    }
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
        return;
    }
}
