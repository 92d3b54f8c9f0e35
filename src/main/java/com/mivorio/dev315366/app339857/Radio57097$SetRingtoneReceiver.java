/*
 * Listens for the ringtone service's result broadcasts for one Radio57097 screen; it matches both
 * the success action and the error action, but neither one changes the screen.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57097$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio57097 radio;
	
	public Radio57097$SetRingtoneReceiver(Radio57097 r) {
		super();
        radio = r;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev315366.app339857.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
