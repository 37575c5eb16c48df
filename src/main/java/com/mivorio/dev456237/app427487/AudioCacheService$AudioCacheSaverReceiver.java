/*
 * Reacts to the outcome broadcasts of a cache save for the owning service. Only a result whose
 * FILENAME equals the service's savingFile is handled, so results for a save superseded by
 * startSaver with another name are dropped. Saved, cancelled and failed saves are treated alike
 * apart from the broadcast sent. Saving state is cleared, then any file queued by queueLoad is
 * loaded, so switching files goes ahead even when the save did not succeed.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService audioCacheService) {
        this.service = audioCacheService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev456237.app427487.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev456237.app427487.extra.FILENAME");
            if (fileName != null && fileName.equals(this.service.savingFile)) {
                this.service.broadcastSaved(fileName);
                this.service.saving = false;
                // savingFile is cleared before loadCache runs, so a later startSaver for the same
                // name is no longer blocked.
                this.service.savingFile = "";
                if (this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
                    this.service.loadCache(this.service.pendingFile);
                    // loadCache already clears pendingFile when it starts that file; this line
                    // also clears it when loadCache returned early, for example because the same
                    // name was already loading.
                    this.service.pendingFile = "";
                }
            }
        } else if ("com.mivorio.dev456237.app427487.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev456237.app427487.extra.FILENAME");
            if (fileName != null && fileName.equals(this.service.savingFile)) {
                this.service.broadcastCancelled(fileName);
                this.service.saving = false;
                this.service.savingFile = "";
                if (this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
                    this.service.loadCache(this.service.pendingFile);
                    this.service.pendingFile = "";
                }
            }
        } else if ("com.mivorio.dev456237.app427487.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev456237.app427487.extra.FILENAME");
            if (fileName != null && fileName.equals(this.service.savingFile)) {
                this.service.broadcastError();
                this.service.saving = false;
                this.service.savingFile = "";
                if (this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
                    this.service.loadCache(this.service.pendingFile);
                    this.service.pendingFile = "";
                }
            }
        }
    }
}
