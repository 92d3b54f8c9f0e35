package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receiver for AudioCacheService broadcasts; Radio57088 does not register it.
public class Radio57088AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Package-private so other classes in this package can assign it.
	 */
	Radio57088 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio57088 activity = radio;
	}
}
