/*
 * Follows the cache service binding for Radio57103. On connect it keeps the service, sets
 * audioCacheBound and switches the cache to the file Radio57103_cache.dat; on disconnect it clears
 * the flag and the pending task.
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio57103CacheServiceConnection implements ServiceConnection {
  final Radio57103 radio;

  Radio57103CacheServiceConnection(Radio57103 radio) {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName componentName, IBinder binder)
  {
    // The casts throw ClassCastException unless the binder is a ServiceBinder wrapping an
    // AudioCacheService.
    this.radio.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    this.radio.audioCacheBound = true;
    this.radio.audioCacheService.changeCache("Radio57103_cache.dat");

    Radio57103.autoResume();
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentName)
  {
    // The flag is dropped before clearPendingTask runs.
    this.radio.audioCacheBound = false;
    Radio57103.clearPendingTask(this.radio);

    Radio57103.autoResume();
  }
}
