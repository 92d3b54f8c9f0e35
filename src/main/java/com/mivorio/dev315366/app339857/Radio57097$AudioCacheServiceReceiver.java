/*
 * A broadcast receiver that holds a Radio57097 screen in its radio field; onReceive only copies
 * that field into a local.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57097$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio57097 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio57097 acr = radio;
	}
}
