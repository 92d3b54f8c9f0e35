/*
 * Broadcast receiver linked to a Radio57094 activity through a field that is assigned after
 * construction; its onReceive only reads that field.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57094$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio57094 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio57094 radio_57094 = radio;
	}
}
