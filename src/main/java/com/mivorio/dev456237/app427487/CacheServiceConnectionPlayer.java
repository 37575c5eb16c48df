/*
 * Connects Radio84080 to the bound AudioCacheService. On connect it sets the service field and
 * bound flag and queues a load of Radio84080_cache.dat. On disconnect it clears both.
 */
package com.mivorio.dev456237.app427487;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Binds Radio84080 to the cache service and loads its saved entries from a data file. */
final class CacheServiceConnectionPlayer implements ServiceConnection {
  CacheServiceConnectionPlayer(Radio84080 radio) {
    owner = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
  {
    owner.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
    owner.audioCacheServiceBound = true;
    // Each radio names its own data file, so this radio's entries are loaded apart from the other
    // radios' entries.
    owner.audioCacheService.queueLoad("Radio84080_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentname)
  {
    owner.audioCacheServiceBound = false;
    owner.audioCacheService = null;
  }

  final Radio84080 owner;
}
