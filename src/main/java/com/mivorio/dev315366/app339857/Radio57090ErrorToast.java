/*
 * Failure path of a track info fetch: removes dialog 3 and shows a long toast. It touches the UI,
 * so it must run on the UI thread.
 */
package com.mivorio.dev315366.app339857;

import android.widget.Toast;

final class Radio57090ErrorToast implements Runnable {
    Radio57090ErrorToast(Radio57090 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio57090 radio;
}
