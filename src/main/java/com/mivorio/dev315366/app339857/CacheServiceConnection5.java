/*
 * Links the radio activity to AudioCacheService. On connect it stores the service, sets
 * serviceFlag, points the service at the Radio57096_cache.dat file and calls autoResume. On
 * disconnect it clears the flag and the pending task before calling autoResume again.
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {

   final Radio57096 radio;


   CacheServiceConnection5(Radio57096 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder has to be a ServiceBinder whose service is an AudioCacheService, or these casts
      // throw.
      this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.radio.serviceFlag = true;
      this.radio.audioCacheService.changeCache("Radio57096_cache.dat");
      Radio57096.autoResume();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.radio.serviceFlag = false;
      Radio57096.clearPendingTask(this.radio);
      Radio57096.autoResume();
   }
}
