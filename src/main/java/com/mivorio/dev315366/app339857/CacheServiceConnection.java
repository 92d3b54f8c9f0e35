/*
 * Binds the cache service into the activity. On connect it stores the service, marks it ready and
 * switches it to this activity's cache file. On disconnect it clears the ready flag and the
 * pending task.
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection
{
  final Radio57087 radio;

  CacheServiceConnection(Radio57087 radio)
  {
    this.radio = radio;
  }

  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
    radio.serviceReady = true;
    radio.audioCacheService.changeCache("Radio57087_cache.dat");
    Radio57087.autoResume();
  }

  public final void onServiceDisconnected(ComponentName name)
  {
    radio.serviceReady = false;
    Radio57087.clearPendingTask(radio);
    Radio57087.autoResume();
  }
}
