/*
 * A broadcast receiver whose onReceive does nothing, so any cache broadcast delivered to it leaves
 * the radio screen unchanged.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57103$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio57103 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        // cache broadcasts are ignored
    }
}
