/*
 * Receives the ringtone service's success and error broadcasts for the radio screen. Both branches
 * are empty, so neither outcome changes the screen.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57103$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio57103 radio;


    public Radio57103$SetRingtoneReceiver(Radio57103 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev315366.app339857.SetRingtoneService.ERROR"
                .equals(action)) {
        }
    }
}
