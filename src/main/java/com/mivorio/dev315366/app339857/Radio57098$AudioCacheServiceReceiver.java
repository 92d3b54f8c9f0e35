package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Unlike the other receivers, onStart does not register this one.
 */
public class Radio57098$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio57098 activity;

	// Cache broadcasts are received but not acted upon.
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
