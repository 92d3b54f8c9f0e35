/*
 * Binding callback that stores the cache service on the Radio57093 screen, sets trackLoaded and
 * points the service at this screen's own cache file. Disconnection clears trackLoaded and the
 * pending task, and autoResume is called in both cases.
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
    final Radio57093 radio;
    CacheServiceConnection2(Radio57093 owner) {
        radio = owner;
    }
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioCacheService = ((AudioCacheService) ((ServiceBinder) binder).getService());
        radio.trackLoaded = true;
        radio.audioCacheService.changeCache("Radio57093_cache.dat");
        Radio57093.autoResume();
        return;
    }
    public final void onServiceDisconnected(ComponentName name) {
        radio.trackLoaded = false;
        radio.clearPendingTask();
        Radio57093.autoResume();
        return;
    }
}
