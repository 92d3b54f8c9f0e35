/*
 * Cancelling clears the flag just as the button in Radio57097$TrackInfoOkListener2 does, so either
 * way of closing ends the same.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the track-info dialog is cancelled.
 */
final class Radio57097$TrackInfoCancelListener2 implements DialogInterface.OnCancelListener {
    final Radio57097 radio;

    Radio57097$TrackInfoCancelListener2(Radio57097 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
