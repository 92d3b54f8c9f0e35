package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection callback for the audio cache service.
 * Binds to AudioCacheService and switches it to this screen's cache file on connect.
 */
final class Radio57088CacheServiceConnection implements ServiceConnection {

	final Radio57088 radio;

	Radio57088CacheServiceConnection(Radio57088 radio) {
		this.radio = radio;
	}

	/**
	 * Binds this screen's cache file to the shared cache service.
	 */
	public void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder binder = (ServiceBinder) service;
		radio.cacheService = (AudioCacheService) binder.getService();
		// Set before changeCache, so it stays true if that call throws.
		radio.cacheBound = true;
		radio.cacheService.changeCache("Radio57088_cache.dat");
		Radio57088.autoResume();
	}

	public void onServiceDisconnected(ComponentName name) {
		// Readiness is cleared before the binding is reset.
		radio.cacheBound = false;
		Radio57088.clearPendingTask(radio);
		Radio57088.autoResume();
	}
}
