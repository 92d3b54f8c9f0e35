/*
 * Broadcast receiver holding a reference to the radio activity; onReceive copies that reference
 * into a local and takes no other action.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57105$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio57105 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio57105 activity = this.radio;
    }
}
