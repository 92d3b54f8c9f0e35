/*
 * Broadcast receiver linked to the radio activity through its activity field. onReceive only
 * copies that field into a local and changes nothing.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57091$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio57091 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio57091 audioList = activity;
    }
}
