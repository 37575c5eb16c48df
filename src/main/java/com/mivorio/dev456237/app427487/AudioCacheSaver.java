/*
 * Runs on IntentService's worker thread. FILENAME names the private file and AUDIO_CACHE carries
 * the map. writeTo writes the map in the layout that AudioCacheMap.readFrom reads. A broadcast
 * that repeats FILENAME reports the outcome.
 */
package com.mivorio.dev456237.app427487;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Writes the audio cache map (extra AUDIO_CACHE) to the app's file FILENAME; broadcasts SAVED or ERROR. */
public class AudioCacheSaver extends IntentService {
    private static final String EXTRA = "com.mivorio.dev456237.app427487.extra.";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(EXTRA + "FILENAME");
        // Without this extra, cache is null and writeTo throws a NullPointerException. The
        // RuntimeException catch turns that into ERROR.
        AudioCacheMap cache = intent.getParcelableExtra(EXTRA + "AUDIO_CACHE");
        String result = "SAVED";
        // MODE_PRIVATE replaces any earlier file, and the buffered stream is flushed and closed
        // when the block ends.
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(fileName, MODE_PRIVATE)))) {
            cache.writeTo(out);
        } catch (IOException | RuntimeException e) {
            result = "ERROR";
        }
        // The action ends in SAVED or ERROR, and FILENAME is sent back so a receiver can tell
        // which file the result is for.
        Intent broadcast = new Intent("com.mivorio.dev456237.app427487.AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA + "FILENAME", fileName);
        sendBroadcast(broadcast);
    }
}
