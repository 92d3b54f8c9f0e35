/*
 * Listens for the ringtone service's two result broadcasts, RINGTONE_SET and ERROR, on behalf of a
 * Radio57094 activity; both actions are matched and neither changes any state.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57094$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio57094 radio;

	public Radio57094$SetRingtoneReceiver(Radio57094 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Ignore.
		}
		else if ("com.mivorio.dev315366.app339857.SetRingtoneService.ERROR".equals(action)) {
			// Ignore.
		}
	}		
}
