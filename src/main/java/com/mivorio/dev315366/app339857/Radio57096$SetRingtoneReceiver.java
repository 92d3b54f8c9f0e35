/*
 * Broadcast receiver that Radio57096 registers in onStart for the SetRingtoneService RINGTONE_SET
 * and ERROR actions and unregisters in onStop; it holds the activity passed to its constructor and
 * reads each broadcast's action.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57096$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio57096 activity;

    public Radio57096$SetRingtoneReceiver(Radio57096 radio) {
        this.activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev315366.app339857.SetRingtoneService.ERROR".equals(action);
        }
    }
}
