package com.mivorio.dev456237.app427487;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the audio cache map from the app's file FILENAME and broadcasts it as LOADED (an empty map
 * when there is no file yet), or ERROR when the file can't be read.
 */
public class AudioCacheLoader extends IntentService {
    private static final String EXTRA = "com.mivorio.dev456237.app427487.extra.";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The same FILENAME goes back on every broadcast, so a receiver can tell whose file it
        // was.
        String fileName = intent.getStringExtra(EXTRA + "FILENAME");
        Intent broadcast = new Intent("com.mivorio.dev456237.app427487.AudioCacheLoader.broadcast.LOADED");
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(fileName)))) {
            broadcast.putExtra(EXTRA + "AUDIO_CACHE", AudioCacheMap.readFrom(in));
        } catch (FileNotFoundException e) {
            // A file that does not exist yet is no error: a new empty map is sent as LOADED.
            broadcast.putExtra(EXTRA + "AUDIO_CACHE", new AudioCacheMap());
        } catch (IOException | RuntimeException e) {
            // An unreadable or cut-short file sends ERROR with no map; RuntimeException also
            // covers an unknown state name from valueOf.
            broadcast = new Intent("com.mivorio.dev456237.app427487.AudioCacheLoader.broadcast.ERROR");
        }
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA + "FILENAME", fileName);
        sendBroadcast(broadcast);
    }
}
