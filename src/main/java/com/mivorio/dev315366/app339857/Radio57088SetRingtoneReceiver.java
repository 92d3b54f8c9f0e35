/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts for Radio57088 while it is
 * started; neither action changes anything.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57088SetRingtoneReceiver extends BroadcastReceiver {
	final Radio57088 radio;

	public Radio57088SetRingtoneReceiver(Radio57088 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET"
				.equals(action)) {
		} else if ("com.mivorio.dev315366.app339857.SetRingtoneService.ERROR"
				.equals(action)) {
		}
	}
}
