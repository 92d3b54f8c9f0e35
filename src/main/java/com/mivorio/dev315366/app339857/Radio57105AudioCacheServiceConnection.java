/*
 * Once AudioCacheService binds, Radio57105 keeps the service taken from the binder, marks it
 * connected and points it at Radio57105_cache.dat. On disconnect the flag is cleared and
 * playlistLoadTask is dropped.
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio57105 to the AudioCacheService and points it at the station's cache file.
 */
final class Radio57105AudioCacheServiceConnection implements ServiceConnection {
	final Radio57105 radio;

	Radio57105AudioCacheServiceConnection(Radio57105 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder binder) {
		// The cast holds only because the bound service returns a ServiceBinder wrapping itself.
		this.radio.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
		this.radio.audioCacheServiceConnected = true;
		this.radio.audioCacheService.changeCache("Radio57105_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		this.radio.audioCacheServiceConnected = false;
		// The reference is only cleared; no cancel call is made on the task.
		this.radio.playlistLoadTask = null;
	}
}
