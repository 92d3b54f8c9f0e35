/*
 * Tracks the binding of a Radio57101 screen to AudioCacheService. On connect it stores the
 * service, sets cacheBound and points the service at this screen's own cache file. On disconnect
 * it clears the flag and the pending task. Both callbacks end with a call to
 * Radio57101.autoResume().
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection implements ServiceConnection {
    AltCacheServiceConnection(Radio57101 outer) { radio = outer; }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.cacheBound = true;
        // changeCache is called through the field assigned just above, so that assignment must
        // come first.
        radio.audioCacheService.changeCache("Radio57101_cache.dat");
        Radio57101 owner = radio;
        Radio57101.autoResume();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // cacheBound is cleared before clearPendingTask runs.
        radio.cacheBound = false;
        Radio57101.clearPendingTask(radio);
        Radio57101 owner = radio;
        Radio57101.autoResume();
    }

    /**
     * The screen whose fields both callbacks read and write.
     */
    final Radio57101 radio;
}
