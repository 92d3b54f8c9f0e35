/*
 * Sets Radio57085.showingTrackInfo back to false when the dialog is cancelled, undoing the true
 * set before showDialog(2).
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener implements DialogInterface.OnCancelListener {
    final Radio57085 radio;

    ResetFlagOnCancelListener(Radio57085 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
