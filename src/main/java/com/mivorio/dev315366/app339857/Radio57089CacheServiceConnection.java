package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection callbacks for the audio cache service.
 * Handles binding and unbinding, and switches the service to this screen's
 * cache file on connect.
 */
final class Radio57089CacheServiceConnection implements ServiceConnection {

	final Radio57089 radio;

	Radio57089CacheServiceConnection(Radio57089 radio) {
		this.radio = radio;
	}

	/**
	 * Switches the shared cache service to this screen's cache file.
	 */
	public void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder binder = (ServiceBinder) service;
		radio.audioCacheService = (AudioCacheService) binder.getService();
		// Set before changeCache, so it remains true if that call throws.
		radio.pendingFlag = true;
		radio.audioCacheService.changeCache("Radio57089_cache.dat");
		Radio57089.autoResume();
	}

	public void onServiceDisconnected(ComponentName name) {
		// The flag is cleared before the binding is reset.
		radio.pendingFlag = false;
		Radio57089.clearPendingTask(radio);
		Radio57089.autoResume();
	}
}
