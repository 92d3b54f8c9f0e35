/*
 * Listens for the ringtone service's result broadcasts for Radio57089, which registers it in
 * onStart and unregisters it in onStop; it tells the success action apart from the error action.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57089$SetRingtoneReceiver extends BroadcastReceiver {
    
    final Radio57089 activity;
    
    public Radio57089$SetRingtoneReceiver(Radio57089 aActivity) {
        activity = aActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if ("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev315366.app339857.SetRingtoneService.ERROR".equals(action)) {
        }
    }

}
