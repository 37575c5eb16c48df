/*
 * Translates the downloader service's broadcasts into cache entry states and re-announces them
 * under the service's own actions. Every branch first requires a non-empty FROM_URI that the
 * service's cache already holds, so events for unknown entries change nothing. DOWNLOADING and
 * DOWNLOADED set the matching status and rebroadcast with the TO_PATH extra; DOWNLOADED also marks
 * the entry persisted and forwards the AUTOPLAY flag. CANCELLED only updates the status, and ERROR
 * sets the status and reports either the given message or a generic error.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService audioCacheService) {
        this.service = audioCacheService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev456237.app427487.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev456237.app427487.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && this.service.cache.hasItem(fromUri)) {
                String toPath = intent.getStringExtra("com.mivorio.dev456237.app427487.extra.TO_PATH");
                this.service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
                this.service.broadcastDownloading(fromUri, toPath);
            }
        } else if ("com.mivorio.dev456237.app427487.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev456237.app427487.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && this.service.cache.hasItem(fromUri)) {
                String toPath = intent.getStringExtra("com.mivorio.dev456237.app427487.extra.TO_PATH");
                // Both updates happen before the rebroadcast, so a receiver that queries the cache
                // on DOWNLOADED finds the entry persisted and DOWNLOADED.
                this.service.cache.setPersisted(fromUri, true);
                this.service.cache.setStatus(fromUri, CacheState.DOWNLOADED);
                this.service.broadcastDownloaded(fromUri, toPath, intent.getBooleanExtra("com.mivorio.dev456237.app427487.extra.AUTOPLAY", false));
            }
        } else if ("com.mivorio.dev456237.app427487.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev456237.app427487.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && this.service.cache.hasItem(fromUri)) {
                // No broadcast is sent for a cancelled download here; the status change is the
                // only effect.
                this.service.cache.setStatus(fromUri, CacheState.CANCELLED);
            }
        } else if ("com.mivorio.dev456237.app427487.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev456237.app427487.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && this.service.cache.hasItem(fromUri)) {
                this.service.cache.setStatus(fromUri, CacheState.ERROR);
                String errorMessage = intent.getStringExtra("com.mivorio.dev456237.app427487.extra.ERROR_MESSAGE");
                // Example: a null or empty message yields the generic ERROR with an empty FILE
                // extra, while "timeout" yields ERROR carrying that message and the URI as FILE.
                if (errorMessage == null || errorMessage.length() <= 0) {
                    this.service.broadcastError();
                } else {
                    this.service.broadcastErrorMessage(fromUri, errorMessage);
                }
            }
        }
    }
}
