/*
 * Holds Radio57085's connection to the audio cache service. On connect it stores the service, sets
 * cacheServiceBound and points the service at "Radio57085_cache.dat"; on disconnect it clears the
 * flag and the pending task, and both callbacks call autoResume.
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheConnection implements ServiceConnection {
    final Radio57085 radio;

    RadioCacheConnection(Radio57085 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.cacheServiceBound = true;
        radio.audioCacheService.changeCache("Radio57085_cache.dat");
        Radio57085.autoResume();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        radio.cacheServiceBound = false;
        Radio57085.clearPendingTask(radio);
        Radio57085.autoResume();
    }
}
