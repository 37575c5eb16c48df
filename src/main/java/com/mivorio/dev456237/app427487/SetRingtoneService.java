/*
 * Handles each request on the IntentService worker thread, one at a time. It reads the item, its
 * asset folder and the sound type from extras named with PREFIX, and builds the MediaStore columns
 * for that type. It then takes one of two storage paths by API level to get both a content Uri and
 * an output stream, copies the source bytes into that stream and sets the Uri as the default for
 * the type. A single broadcast with the default category reports the outcome.
 */
package com.mivorio.dev456237.app427487;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes a track the default ringtone, notification or alarm sound (RINGTONE_TYPE, RingtoneManager's
 * 1, 2 or 4): copies its sound, an asset of the playlist's folder or a file, to external storage,
 * enters it in MediaStore and sets it as the default for that type. Broadcasts RINGTONE_SET, or
 * ERROR when anything fails.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Extras and broadcast actions are this prefix plus a short name, e.g. PREFIX + "ERROR".
     */
    private static final String PREFIX = "com.mivorio.dev456237.app427487.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // A missing type defaults to ringtone, and any value other than alarm or notification is
        // saved in the ringtones folder.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        Intent result = new Intent(PREFIX + "RINGTONE_SET");
        try {
            String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
            // The last path segment of the item's Uri string is used both as the display name and
            // as the file name on disk.
            String name = new File(item.getUri()).getName();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            // Exactly one of the three flags is true for types 1, 2 and 4; any other type leaves
            // all three false.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            Uri sound;
            OutputStream out;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android 10 on, MediaStore places the file itself and hands out a stream to fill it.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                sound = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                // A null insert leaves out null as well, so the check below rejects it before
                // anything is copied.
                out = sound == null ? null : getContentResolver().openOutputStream(sound);
            } else {
                // Before Android 10, the file is created at its public path and MediaStore is
                // given that path in DATA. The stream is opened before the row is inserted.
                File target = new File(Environment.getExternalStoragePublicDirectory(directory), name);
                // The result of mkdirs is ignored; a directory that can't be made shows up as an
                // exception from FileOutputStream.
                target.getParentFile().mkdirs();
                values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
                out = new FileOutputStream(target);
                sound = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(target.getAbsolutePath()), values);
            }
            if (sound == null || out == null) {
                throw new IOException("MediaStore refused " + name);
            }
            // Assets are opened relative to the playlist folder when one is given: folder "tones"
            // with Uri "a.mp3" opens "tones/a.mp3". Other items are read from the path of their
            // Uri. Naming out as copy makes try-with-resources close it as well.
            try (InputStream in = item.isAsset()
                    ? getAssets().open(folder == null || folder.isEmpty() ? item.getUri() : folder + "/" + item.getUri())
                    : new FileInputStream(Uri.parse(item.getUri()).getPath());
                    OutputStream copy = out) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream; a non-empty buffer never gets 0 back from a
                // blocking read.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    copy.write(buffer, 0, n);
                }
            }
            // This is reached only after the whole copy succeeded, so any earlier failure leaves
            // the previous default in place.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
        } catch (IOException | RuntimeException e) {
            // Any IOException or RuntimeException, including a null item or a missing asset,
            // replaces the result with ERROR.
            result = new Intent(PREFIX + "ERROR");
        }
        // Both outcomes carry the default category, so a receiver filtering on it gets either one.
        result.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(result);
    }
}
