/*
 * On dialog cancel, it cancels a running trackInfoTask with interruption allowed, clears the task
 * and pending-track references, and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class CancelFetchListener implements DialogInterface.OnCancelListener {
    CancelFetchListener(Radio57100 outer) { radio = outer; }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            Radio57100.clearTrackInfoTask(radio);
            Radio57100.clearPendingTrack(radio);
            radio.removeDialog(3);
        }
    }

    final Radio57100 radio;
}
