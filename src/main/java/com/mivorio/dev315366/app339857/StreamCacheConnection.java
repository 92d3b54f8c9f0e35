/*
 * Holds Radio57086's connection to the audio cache service. On connect it stores the service, sets
 * ringtoneEnabled and switches the service to "Radio57086_cache.dat"; on disconnect it clears that
 * flag and the pending task, and both callbacks call autoResume.
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class StreamCacheConnection implements ServiceConnection {
    final Radio57086 radio;

    StreamCacheConnection(Radio57086 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        radio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.ringtoneEnabled = true;
        radio.cacheService.changeCache("Radio57086_cache.dat");
        Radio57086.autoResume();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        radio.ringtoneEnabled = false;
        Radio57086.clearPendingTask(radio);
        Radio57086.autoResume();
    }
}
