package com.mivorio.dev315366.app339857;

import android.widget.Toast;

/**
 * Replaces dialog 3 with a long toast when there is no track to look up.
 */
final class Radio57097$ShowNoItemRunnable implements Runnable {
    final Radio57097 radio;

    Radio57097$ShowNoItemRunnable(Radio57097 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
