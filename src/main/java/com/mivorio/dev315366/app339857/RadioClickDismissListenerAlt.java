/*
 * Clears showingTrackInfo on Radio57104 when any dialog button is pressed; the button index is
 * ignored.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class RadioClickDismissListenerAlt implements android.content.DialogInterface.OnClickListener {
    final Radio57104 radio;

    RadioClickDismissListenerAlt(Radio57104 radio1) {
        radio = radio1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        radio.showingTrackInfo = false;
    }
}
