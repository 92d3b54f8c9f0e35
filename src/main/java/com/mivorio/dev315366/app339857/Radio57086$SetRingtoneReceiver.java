/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for a Radio57086 screen while
 * it is started.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57086$SetRingtoneReceiver extends BroadcastReceiver
{

    final Radio57086 radio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Either action is only compared; neither changes the screen.
        if(!"com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET".equals(action))
            "com.mivorio.dev315366.app339857.SetRingtoneService.ERROR".equals(action);
    }

    public Radio57086$SetRingtoneReceiver(Radio57086 radio1)
    {
        radio = radio1;
    }
}
