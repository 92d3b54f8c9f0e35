/*
 * Any button press on the dialog, whatever its which value, resets the Radio57092 showingTrackInfo
 * flag, just as cancelling does.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Radio57092 radio;
    DialogClickListener(Radio57092 owner) {
        radio = owner;
    }
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
        return;
    }
}
