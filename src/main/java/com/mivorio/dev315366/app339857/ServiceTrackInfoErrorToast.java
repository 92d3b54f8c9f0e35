/*
 * Removes dialog 3, then shows the unable_to_get_track_info message as a long toast over the
 * activity.
 */
package com.mivorio.dev315366.app339857;

import android.widget.Toast;

final class ServiceTrackInfoErrorToast
    implements Runnable
{

    ServiceTrackInfoErrorToast(Radio57099 activity)
    {
        radio = activity;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio57099 radio;
}
