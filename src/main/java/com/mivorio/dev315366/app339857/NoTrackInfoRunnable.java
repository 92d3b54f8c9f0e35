/*
 * Used when Radio57094 gets no track info: it removes dialog 3 and shows a long toast saying the
 * info could not be fetched.
 */
package com.mivorio.dev315366.app339857;

import android.widget.Toast;

final class NoTrackInfoRunnable implements Runnable {
    final Radio57094 radio;
    NoTrackInfoRunnable(Radio57094 owner) {
        radio = owner;
    }
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
