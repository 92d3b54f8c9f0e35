/*
 * Clears the flag on any button, since which is ignored; cancelling is handled separately by
 * Radio57097$TrackInfoCancelListener2.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the track-info dialog's button is pressed.
 */
final class Radio57097$TrackInfoOkListener2 implements DialogInterface.OnClickListener {
    final Radio57097 radio;

    Radio57097$TrackInfoOkListener2(Radio57097 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
