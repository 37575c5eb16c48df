package com.mivorio.dev456237.app427487;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Cache binding for Radio84075; it loads that activity's own state file.
 */
final class CacheServiceConnectionAlt
        implements ServiceConnection {

    final Radio84075 radio;

    CacheServiceConnectionAlt(final Radio84075 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(
            final ComponentName className, final IBinder service) {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        radio.audioCacheServiceBound = true;
        radio.audioCacheService.queueLoad("Radio84075_cache.dat");
        radio.isAutoStart();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        radio.audioCacheServiceBound = false;
        // The sync task is stopped because it reads the cache service.
        radio.audioCacheService = null;
        radio.isAutoStart();
    }

}
