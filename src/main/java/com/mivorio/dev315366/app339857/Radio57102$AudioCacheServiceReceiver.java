/*
 * Receives broadcasts and ignores each one, because onReceive has an empty body and the radio
 * field starts out null.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57102$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio57102 radio = null;
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
