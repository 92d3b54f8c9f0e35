/*
 * Binds this screen to the cache service. On connect it stores the service, sets playbackStarted,
 * points the service at its own cache file, then calls autoResume; on disconnect it clears
 * playbackStarted and the pending task before autoResume.
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio57090CacheServiceConnection implements ServiceConnection {
    Radio57090CacheServiceConnection(Radio57090 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder serving an AudioCacheService, or the casts throw
        // ClassCastException.
        radio.audioCacheService = ((AudioCacheService) ((ServiceBinder) binder).getService());
        radio.playbackStarted = true;
        radio.audioCacheService.changeCache("Radio57090_cache.dat");
        radio.autoResume();
    }

    final Radio57090 radio;

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.playbackStarted = false;
        radio.clearPendingTask();
        radio.autoResume();
    }
}
