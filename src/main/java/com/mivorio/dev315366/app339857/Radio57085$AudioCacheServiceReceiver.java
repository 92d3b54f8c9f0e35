/*
 * Holds a Radio57085 reference next to an empty onReceive, so a broadcast delivered to it changes
 * neither the screen nor any state.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57085$AudioCacheServiceReceiver extends BroadcastReceiver
{

    Radio57085 radio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Cache broadcasts need no handling here.
    }

}
