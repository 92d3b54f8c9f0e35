/*
 * Broadcast receiver holding a Radio57089 reference in a package field; onReceive reads that field
 * into a local and changes nothing else.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57089$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio57089 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio57089 enclosing = activity;
    }

}
