/*
 * Connects Radio57095 to AudioCacheService. On connect it stores the service, marks it bound and
 * points it at this screen's cache file. On disconnect it clears the bound flag and drops the
 * pending loader.
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {

   final Radio57095 radio;


   CacheServiceConnection4(Radio57095 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.radio.cacheBound = true;
      // Points the service at this screen's own cache file.
      this.radio.audioCacheService.changeCache("Radio57095_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.radio.cacheBound = false;
      // The loader is dropped along with the connection, so nothing outlives the unbind.
      this.radio.pendingLoader = null;
   }
}
