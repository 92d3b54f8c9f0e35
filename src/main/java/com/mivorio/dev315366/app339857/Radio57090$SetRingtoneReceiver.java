/*
 * Listens for the ringtone service's success and error results, registered by the activity in
 * onStart and unregistered in onStop; both actions are matched but neither leads to any work.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57090$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio57090 activity;

    public Radio57090$SetRingtoneReceiver(Radio57090 radio) {
        super();
        activity = radio;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        // Neither result changes the UI
        if ("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.mivorio.dev315366.app339857.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
