/*
 * Receives bind callbacks for a Radio57097 screen. On connect it stores the AudioCacheService,
 * sets cacheServiceBound and passes this station's cache file name to changeCache. On disconnect
 * it clears cacheServiceBound and playlistTask.
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the AudioCacheService binding for Radio57097.
 */
final class Radio57097$RadioServiceConnection2 implements ServiceConnection {
    final Radio57097 radio;

    Radio57097$RadioServiceConnection2(Radio57097 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        // A binder that is not a ServiceBinder makes this cast throw ClassCastException.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.cacheServiceBound = true;
        radio.audioCacheService.changeCache("Radio57097_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        radio.cacheServiceBound = false;
        radio.playlistTask = null;
    }
}
