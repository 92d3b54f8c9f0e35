/*
 * Receives the ringtone service's success and error broadcasts for the activity and takes no
 * action on either one. The activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57098$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio57098 activity;
	
    public Radio57098$SetRingtoneReceiver(Radio57098 activity) {
    	super();
    	this.activity = activity;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// nothing is shown when the ringtone has been set
		} else if ("com.mivorio.dev315366.app339857.SetRingtoneService.ERROR".equals(action)) {
			// errors are ignored
		}
	}
}
