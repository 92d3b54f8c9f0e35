/*
 * Cancel listener that only clears radio.showingTrackInfo, which the track info runnables set to
 * true before showing dialog 2.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class Radio57089CancelDismiss implements DialogInterface.OnCancelListener {
    Radio57089CancelDismiss(Radio57089 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }

    final Radio57089 radio;
}
