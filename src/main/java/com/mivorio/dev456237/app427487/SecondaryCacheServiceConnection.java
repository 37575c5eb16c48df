/*
 * Binds Radio84078 to the audio cache service. On connect it stores the service, marks it bound
 * and queues a load of this screen's own cache file. On disconnect it clears the flag and lets the
 * screen release the service.
 */
package com.mivorio.dev456237.app427487;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryCacheServiceConnection implements ServiceConnection {

    final Radio84078 radio;

    SecondaryCacheServiceConnection(Radio84078 aRadio) {
        radio = aRadio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder that wraps an AudioCacheService; anything else throws
        // ClassCastException here.
        radio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
        // The bound flag is set before the load is queued and cleared on disconnect.
        radio.audioCacheServiceBound = true;
        radio.cacheService.queueLoad("Radio84078_cache.dat");
        Radio84078.isAutoStart();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.audioCacheServiceBound = false;
        // The reference is dropped by the screen's releaseCacheService method rather than by
        // clearing the field here.
        radio.releaseCacheService();
        Radio84078.isAutoStart();
    }

}
