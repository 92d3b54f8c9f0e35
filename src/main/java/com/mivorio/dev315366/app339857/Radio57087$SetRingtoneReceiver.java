package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService broadcasts. It is registered in onStart and unregistered in onStop,
 * together with the other receivers.
 */
public class Radio57087$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio57087 activity;
	
	public Radio57087$SetRingtoneReceiver(Radio57087 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// The ringtone result is not shown to the user.
		}
		else if ("com.mivorio.dev315366.app339857.SetRingtoneService.ERROR".equals(action)) {
			// Errors from the ringtone service are not shown to the user.
		}
	}
}
