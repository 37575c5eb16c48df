/*
 * Ties a Radio84082 to AudioCacheService. On connect it stores the service and the bound flag on
 * the owner, then queues the load of that screen's own cache file. On disconnect it clears both.
 */
package com.mivorio.dev456237.app427487;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Binds Radio84082 to the cache service and loads its saved entries. */
final class AudioCacheConnection implements ServiceConnection {
  AudioCacheConnection(Radio84082 radio) {
    owner = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
  {
    owner.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
    owner.audioCacheServiceBound = true;
    // The file name belongs to this screen, so its saved entries are kept apart from other
    // screens' cache files.
    owner.audioCacheService.queueLoad("Radio84082_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentname)
  {
    owner.audioCacheServiceBound = false;
    owner.audioCacheService = null;
  }

  final Radio84082 owner;
}
