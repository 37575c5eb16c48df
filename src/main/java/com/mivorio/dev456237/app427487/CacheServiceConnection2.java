/*
 * Tracks Radio84076's binding to the audio cache service. On connect it stores the service, sets
 * the bound flag and hands the service the cache file name; on disconnect it clears both.
 */
package com.mivorio.dev456237.app427487;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
    CacheServiceConnection2(Radio84076 radio84076) {
        this.radio = radio84076;
    }

    Radio84076 radio;
    @Override
    public final void onServiceConnected(ComponentName className, IBinder localBinder) {
        // Throws ClassCastException unless the binder is a ServiceBinder wrapping an
        // AudioCacheService.
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) localBinder).getService();
        this.radio.audioCacheServiceBound = true;
        this.radio.audioCacheService.queueLoad("Radio84076_cache.dat");
        Radio84076.isAutoStart();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.radio.audioCacheServiceBound = false;
        this.radio.audioCacheService = null;
        Radio84076.isAutoStart();
    }
}
