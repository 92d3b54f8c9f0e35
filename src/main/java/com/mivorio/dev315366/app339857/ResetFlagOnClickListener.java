/*
 * Sets Radio57085.showingTrackInfo back to false on any dialog button; which button was pressed is
 * ignored.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class ResetFlagOnClickListener implements DialogInterface.OnClickListener {
    final Radio57085 radio;

    ResetFlagOnClickListener(Radio57085 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
