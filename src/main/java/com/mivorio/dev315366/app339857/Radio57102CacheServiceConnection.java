/*
 * Follows the cache service binding for Radio57102. On connect it keeps the service from the
 * binder, sets cacheReceiverFlag and switches the cache to the file Radio57102_cache.dat; on
 * disconnect it clears the flag and the pending task.
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio57102CacheServiceConnection implements ServiceConnection {
  final Radio57102 radio;

  Radio57102CacheServiceConnection(Radio57102 radio) {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName componentName, IBinder binder)
  {
    // The casts throw ClassCastException unless the binder is a ServiceBinder whose service is an
    // AudioCacheService.
    this.radio.cacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    this.radio.cacheReceiverFlag = true;
    this.radio.cacheService.changeCache("Radio57102_cache.dat");

    Radio57102.autoResume();
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentName)
  {
    // The flag is dropped before clearPendingTask runs.
    this.radio.cacheReceiverFlag = false;
    Radio57102.clearPendingTask(this.radio);

    Radio57102.autoResume();
  }
}
