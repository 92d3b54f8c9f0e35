/*
 * Receives result broadcasts from the ringtone service for the radio activity; onReceive compares
 * the action with the RINGTONE_SET and ERROR actions but changes no state and calls nothing on the
 * activity.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57105$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio57105 radio;

    public Radio57105$SetRingtoneReceiver(Radio57105 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev315366.app339857.SetRingtoneService.ERROR".equals(action);
        }
    }
}
