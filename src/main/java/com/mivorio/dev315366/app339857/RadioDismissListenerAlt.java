/*
 * Clears showingTrackInfo on Radio57104 when its dialog is cancelled, for example with the back
 * key.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class RadioDismissListenerAlt implements android.content.DialogInterface.OnCancelListener {
    final Radio57104 radio;

    RadioDismissListenerAlt(Radio57104 radio1) {
        radio = radio1;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        radio.showingTrackInfo = false;
    }
}
