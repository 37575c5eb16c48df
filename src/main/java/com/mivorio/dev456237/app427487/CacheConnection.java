/*
 * Connects Radio84081 to the bound AudioCacheService. On connect it stores the service from the
 * ServiceBinder, sets the bound flag and queues a load of the radio's data file. On disconnect it
 * clears both.
 */
package com.mivorio.dev456237.app427487;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Binds Radio84081 to the cache service and loads its saved entries. */
final class CacheConnection implements ServiceConnection {
  CacheConnection(Radio84081 radio) {
    owner = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
  {
    // The cast works only when the binder is a ServiceBinder; any other binder throws
    // ClassCastException here.
    owner.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
    owner.audioCacheServiceBound = true;
    owner.cacheService.queueLoad("Radio84081_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentname)
  {
    owner.audioCacheServiceBound = false;
    // LoadTask checks cacheService for null, so once this is cleared it stops syncing.
    owner.cacheService = null;
  }

  final Radio84081 owner;
}
