package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class Radio57094TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio57094 radio;
    Radio57094TrackInfoCancelListener(Radio57094 owner) {
        radio = owner;
    }
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
