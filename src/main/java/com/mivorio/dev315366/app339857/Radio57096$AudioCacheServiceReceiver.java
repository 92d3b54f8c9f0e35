/*
 * Broadcast receiver that answers every intent it receives by calling the static
 * Radio57096.autoResume, without reading the context or the intent's action or extras.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57096$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio57096 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio57096.autoResume();
    }
}
