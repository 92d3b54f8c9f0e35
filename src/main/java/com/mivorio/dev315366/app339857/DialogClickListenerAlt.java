/*
 * Any button press on the dialog, whatever its which value, resets the Radio57093 showingTrackInfo
 * flag, just as cancelling does.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class DialogClickListenerAlt implements DialogInterface.OnClickListener {
    final Radio57093 radio;
    DialogClickListenerAlt(Radio57093 owner) {
        radio = owner;
    }
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
        return;
    }
}
