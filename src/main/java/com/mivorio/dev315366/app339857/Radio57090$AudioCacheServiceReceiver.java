package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives cache broadcasts and leaves the activity unchanged.
 */
public class Radio57090$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio57090 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no UI update here
    }
}
