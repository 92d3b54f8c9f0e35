/*
 * Receives bind callbacks for a Radio57098 screen. On connect it stores the AudioCacheService,
 * sets cacheBound and passes this station's cache file name to changeCache. On disconnect it
 * clears cacheBound and pendingLoader.
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the AudioCacheService binding for Radio57098.
 */
final class Radio57098CacheServiceConnection implements ServiceConnection {
    final Radio57098 radio;

    Radio57098CacheServiceConnection(Radio57098 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        radio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.cacheBound = true;
        radio.cacheService.changeCache("Radio57098_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        radio.cacheBound = false;
        // Only the reference is dropped here, and nothing in this method cancels the loader it
        // pointed to.
        radio.pendingLoader = null;
    }
}
