/*
 * Connects the activity to the audio cache service. On connect it takes the service from the
 * binder, marks it bound, points it at the "Radio57099_cache.dat" cache and calls autoResume. On
 * disconnect it clears the bound state and the pending task.
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6
    implements ServiceConnection
{

    CacheServiceConnection6(Radio57099 activity)
    {
        radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder is cast to ServiceBinder, so a binder of any other type throws
        // ClassCastException here.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheBound = true;
        radio.audioCacheService.changeCache("Radio57099_cache.dat");
        Radio57099.autoResume();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Losing the connection clears the flag before clearPendingTask runs.
        radio.cacheBound = false;
        Radio57099.clearPendingTask(radio);
        Radio57099.autoResume();
    }

    final Radio57099 radio;
}
