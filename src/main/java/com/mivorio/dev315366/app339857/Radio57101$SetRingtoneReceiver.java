/*
 * Registered by the activity for ringtone-service results; onReceive compares the action with the
 * two result actions but changes no state and shows nothing.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57101$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio57101 activity;

    public Radio57101$SetRingtoneReceiver(Radio57101 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (!"com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev315366.app339857.SetRingtoneService.ERROR".equals(action);
        }
    }
}
