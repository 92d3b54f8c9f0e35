/*
 * Tracks the binding of a Radio57100 screen to AudioCacheService. On connect it stores the
 * service, sets playerReady and points the service at this screen's own cache file. On disconnect
 * it clears the flag and the pending task. Both callbacks end with a call to
 * Radio57100.autoResume().
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {
    CacheServiceConnection7(Radio57100 outer) { radio = outer; }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.playerReady = true;
        // changeCache is called through the field assigned two lines above, so that assignment
        // must come first.
        radio.audioCacheService.changeCache("Radio57100_cache.dat");
        Radio57100 owner = radio;
        Radio57100.autoResume();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // playerReady is cleared before clearPendingTask runs.
        radio.playerReady = false;
        Radio57100.clearPendingTask(radio);
        Radio57100 owner = radio;
        Radio57100.autoResume();
    }

    /**
     * The screen whose fields both callbacks read and write.
     */
    final Radio57100 radio;
}
