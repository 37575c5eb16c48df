/*
 * Binds Radio84079 to the audio cache service. On connect it unwraps the service, marks it bound
 * and queues loading of the cache file; on disconnect it clears the reference and the flag.
 */
package com.mivorio.dev456237.app427487;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
  CacheServiceConnection3(Radio84079 radio) {    
    owner = radio;    
    }

  @Override
  public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
  {
    // The binder must be a ServiceBinder, or this cast throws ClassCastException.
    owner.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
    owner.audioCacheServiceBound = true;
    owner.audioCacheService.queueLoad("Radio84079_cache.dat");
    Radio84079.getCurrentPlaylistMode();
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentname)
  {
    owner.audioCacheServiceBound = false;
    owner.audioCacheService = null;
    Radio84079.getCurrentPlaylistMode();
  }

  final Radio84079 owner;
}
