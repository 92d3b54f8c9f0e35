/*
 * When its dialog is cancelled, this listener cancels Radio57085's trackInfoLoader with
 * interruption, clears its task and pending-track references through Radio57085's helpers, and
 * removes dialog 3; with no loader it does nothing.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
    final Radio57085 radio;

    CancelTaskOnCancelListener(Radio57085 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoLoader != null) {
            radio.trackInfoLoader.cancel(true);
            Radio57085.clearTrackInfoTask(radio);
            Radio57085.clearPendingTrack(radio);
            radio.removeDialog(3);
        }

    }
}
