/*
 * Removes dialog 3 from the Radio57092 screen and shows a long toast saying the track info could
 * not be fetched.
 */
package com.mivorio.dev315366.app339857;

import android.widget.Toast;

final class TrackErrorToast implements Runnable {
    final Radio57092 radio;
    TrackErrorToast(Radio57092 owner) {
        radio = owner;
    }
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        return;
    }
}
