/*
 * Broadcast receiver tied to a Radio57100 field whose onReceive takes no action on any intent.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio57100 radio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
