/*
 * Connects the activity to the audio cache service. On connect it stores the service, sets
 * serviceBound and switches the service to this activity's cache file. On disconnect it clears the
 * flag and the pending task. Both paths end by calling Radio57092.autoResume().
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio57092CacheConnection implements ServiceConnection {

	final Radio57092 radio;

	Radio57092CacheConnection(final Radio57092 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
		// The cast requires the binder to be a ServiceBinder whose service is an
		// AudioCacheService, otherwise ClassCastException is thrown.
		this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		this.radio.serviceBound = true;
		this.radio.audioCacheService.changeCache("Radio57092_cache.dat");
		Radio57092.autoResume();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName componentName) {
		this.radio.serviceBound = false;
		Radio57092.clearPendingTask(this.radio);
		Radio57092.autoResume();
	}
}
