/*
 * A receiver for the ringtone service's RINGTONE_SET and ERROR broadcasts; both branches are
 * empty, so neither action changes the activity.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57093$SetRingtoneReceiver extends BroadcastReceiver
{
  public Radio57093$SetRingtoneReceiver
  (
    final Radio57093 radio
  )
  {
    super();

    activity = radio;
  }

  @Override
  public void onReceive
  (
    Context context,
    Intent intent
  )
  {
    String action = intent.getAction();

    if ("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET".equals(action))
    {
    }
    else if ("com.mivorio.dev315366.app339857.SetRingtoneService.ERROR".equals(action))
    {
    }
  }

  /**
   * Set once by the constructor.
   */
  final Radio57093 activity;
}
