/*
 * Holds a reference to the radio activity and accepts audio cache broadcasts without acting on any
 * of them.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57087$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio57087 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts currently need no handling.
	}
}
