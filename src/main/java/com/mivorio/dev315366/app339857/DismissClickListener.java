/*
 * Clears the screen's showingTrackInfo flag on any button click in its dialog, whatever the value
 * of which.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    DismissClickListener(Radio57100 outer) { radio = outer; }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }

    final Radio57100 radio;
}
