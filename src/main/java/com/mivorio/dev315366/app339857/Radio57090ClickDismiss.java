/*
 * Click listener for any button of its dialog; it only clears radio.showingTrackInfo, which the
 * track info runnables set before showing dialog 2.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class Radio57090ClickDismiss implements DialogInterface.OnClickListener {
    Radio57090ClickDismiss(Radio57090 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }

    final Radio57090 radio;
}
