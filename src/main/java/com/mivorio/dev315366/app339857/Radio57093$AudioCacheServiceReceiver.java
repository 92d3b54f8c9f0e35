/*
 * A broadcast receiver whose onReceive takes no action on any intent, and which keeps a field for
 * the Radio57093 activity.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57093$AudioCacheServiceReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
  }

  Radio57093 activity;
}
