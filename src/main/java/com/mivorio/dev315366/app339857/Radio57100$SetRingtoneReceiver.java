/*
 * Broadcast receiver that Radio57100.onStart registers for the ringtone service's RINGTONE_SET and
 * ERROR broadcasts. It reads the action, but neither branch does anything, so neither result
 * changes the screen.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio57100 radio;

    public SetRingtoneReceiver(Radio57100 enclosingActivity)
    {
        radio = enclosingActivity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            
        }
        else if ("com.mivorio.dev315366.app339857.SetRingtoneService.ERROR".equals(action))
        {
            
        }
    }
}
