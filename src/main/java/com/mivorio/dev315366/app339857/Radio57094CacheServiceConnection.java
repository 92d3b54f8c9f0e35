/*
 * Receives bind callbacks for a Radio57094 screen. On connect it stores the AudioCacheService,
 * sets statusChecked and passes this station's cache file name to changeCache. On disconnect it
 * clears statusChecked and trackLoader.
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio57094 to the AudioCacheService and points it at the station's cache file.
 */
final class Radio57094CacheServiceConnection implements ServiceConnection {
	final Radio57094 radio;

	Radio57094CacheServiceConnection(Radio57094 owner) {
		radio = owner;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be a ServiceBinder, or the cast throws ClassCastException.
		radio.cacheService = ((AudioCacheService) ((ServiceBinder) binder).getService());
		radio.statusChecked = true;
		radio.cacheService.changeCache("Radio57094_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.statusChecked = false;
		radio.trackLoader = null;
	}
}
