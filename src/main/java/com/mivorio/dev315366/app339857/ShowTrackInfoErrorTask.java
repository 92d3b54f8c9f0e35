/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched. As a Runnable,
 * it can be posted to run this report later.
 */
package com.mivorio.dev315366.app339857;

import android.widget.Toast;

final class ShowTrackInfoErrorTask implements Runnable {
    ShowTrackInfoErrorTask(Radio57100 outer) { radio = outer; }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio57100 radio;
}
