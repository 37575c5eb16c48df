/*
 * Reacts to the three outcome broadcasts of a cache load and updates the owning service's load
 * state. Each branch acts only when the FILENAME extra equals the service's loadingFile, so a
 * result for a load replaced by a later loadCache call is ignored. A successful load swaps in the
 * parcelled map as the service's cache and records its file name. Every matching outcome is
 * re-announced through the service, which then clears loading and loadingFile.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService audioCacheService) {
        this.service = audioCacheService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev456237.app427487.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev456237.app427487.extra.FILENAME");
            if (fileName != null && fileName.equals(this.service.loadingFile)) {
                // cacheFileName is written only here, so it names the file the current map came
                // from; queueLoad and onDestroy save back under it.
                this.service.cacheFileName = fileName;
                this.service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev456237.app427487.extra.AUDIO_CACHE");
                if (fileName.equals(this.service.pendingFile)) {
                    this.service.pendingFile = "";
                }
                // The unparcelled map is given a LoaderCacheListener built on this receiver before
                // anyone is told the load finished.
                this.service.cache.setListener(new LoaderCacheListener(this));
                this.service.broadcastLoaded(fileName);
                this.service.loading = false;
                this.service.loadingFile = "";
            }
        } else if ("com.mivorio.dev456237.app427487.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev456237.app427487.extra.FILENAME");
            if (fileName != null && fileName.equals(this.service.loadingFile)) {
                // A cancelled or failed load leaves the previous map and cacheFileName in place.
                this.service.broadcastCancelled(fileName);
                this.service.loading = false;
                this.service.loadingFile = "";
            }
        } else if ("com.mivorio.dev456237.app427487.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev456237.app427487.extra.FILENAME");
            if (fileName != null && fileName.equals(this.service.loadingFile)) {
                this.service.broadcastError();
                this.service.loading = false;
                this.service.loadingFile = "";
            }
        }
    }
}
