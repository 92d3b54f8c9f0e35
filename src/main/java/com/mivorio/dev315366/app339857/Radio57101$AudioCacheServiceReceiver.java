/*
 * Receives a broadcast and calls the activity's static autoResume, which as shown only returns
 * false.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57101$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio57101 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio57101 radio = this.activity;
        Radio57101.autoResume();
    }
}
