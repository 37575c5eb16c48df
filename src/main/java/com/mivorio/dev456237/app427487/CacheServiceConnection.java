package com.mivorio.dev456237.app427487;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and starts loading its saved state file for this activity.
 */
final class CacheServiceConnection
        implements ServiceConnection {

    final Radio84074 radio;

    CacheServiceConnection(final Radio84074 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(
            final ComponentName className, final IBinder service) {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        // Flag set before queueLoad so later callbacks see the service as bound.
        radio.audioCacheServiceBound = true;
        radio.audioCacheService.queueLoad("Radio84074_cache.dat");
        radio.isAutoStart();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        radio.audioCacheServiceBound = false;
        // A running sync task uses audioCacheService, so it is cancelled when the service goes.
        radio.releaseCacheService();
        radio.isAutoStart();
    }

}
