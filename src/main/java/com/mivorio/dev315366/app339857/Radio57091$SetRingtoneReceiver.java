/*
 * Receiver for the ringtone service's RINGTONE_SET and ERROR broadcasts, registered by the radio
 * activity in onStart. onReceive compares the action with both names and updates nothing in either
 * case.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57091$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio57091 activity;

    public Radio57091$SetRingtoneReceiver(Radio57091 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(!"com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev315366.app339857.SetRingtoneService.ERROR".equals(action);
        }
    }
}
