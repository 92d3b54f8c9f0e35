/*
 * Clears the screen's showingTrackInfo flag whenever the dialog this listener is attached to is
 * cancelled, so no later code treats the info as still showing.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
    DismissCancelListener(Radio57100 outer) { radio = outer; }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }

    final Radio57100 radio;
}
