/*
 * Tracks the binding to the audio cache service for Radio57104. On connect it stores the service,
 * sets bound and points the service at this activity's cache file. On disconnect it clears bound
 * and the pending task.
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {
    final Radio57104 radio;

    CacheServiceConnection8(Radio57104 radio1) {
        radio = radio1;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        radio.bound = true;
        radio.audioCacheService.changeCache("Radio57104_cache.dat");
        Radio57104 radio1 = radio;
        Radio57104.autoResume();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        radio.bound = false;
        Radio57104.clearPendingTask(radio);
        Radio57104 radio1 = radio;
        Radio57104.autoResume();
    }
}
