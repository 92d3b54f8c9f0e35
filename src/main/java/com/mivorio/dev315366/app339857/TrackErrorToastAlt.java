/*
 * Removes dialog 3 from the Radio57093 screen and shows a long toast saying the track info could
 * not be fetched.
 */
package com.mivorio.dev315366.app339857;

import android.widget.Toast;

final class TrackErrorToastAlt implements Runnable {
    final Radio57093 radio;
    TrackErrorToastAlt(Radio57093 owner) {
        radio = owner;
    }
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        return;
    }
}
