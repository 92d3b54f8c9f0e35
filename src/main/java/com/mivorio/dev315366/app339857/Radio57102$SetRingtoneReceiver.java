/*
 * Matches the ringtone service's RINGTONE_SET and ERROR actions for Radio57102, which registers it
 * in onStart and unregisters it in onStop, but it takes no action on either.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57102$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio57102 radio;
    
	public Radio57102$SetRingtoneReceiver(Radio57102 radio) {
		super();
		this.radio = radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		// Neither broadcast needs any handling here
		if ("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev315366.app339857.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
