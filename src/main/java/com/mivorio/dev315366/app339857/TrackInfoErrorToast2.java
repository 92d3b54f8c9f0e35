/*
 * Removes dialog 3 from Radio57103 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.mivorio.dev315366.app339857;

import android.widget.Toast;

final class TrackInfoErrorToast2 implements Runnable {
    final Radio57103 radio;

    TrackInfoErrorToast2(Radio57103 radio1) {
        radio = radio1;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
