/*
 * When binding completes, fills Radio84073's audioCacheService and audioCacheServiceBound fields,
 * then asks the service to read this screen's saved cache file. When the service goes away, both
 * fields are cleared.
 */
package com.mivorio.dev456237.app427487;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Binds Radio84073 to the cache service and starts loading its saved state file. */
final class AudioCacheServiceConnection implements ServiceConnection {

    final Radio84073 radio;

    AudioCacheServiceConnection(final Radio84073 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        // The cast holds only when the service returns a ServiceBinder around an
        // AudioCacheService.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.audioCacheServiceBound = true;
        // The load is queued only after both fields are set, so it goes to the service just
        // stored.
        radio.audioCacheService.queueLoad("Radio84073_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        radio.audioCacheServiceBound = false;
        radio.audioCacheService = null;
    }
}
