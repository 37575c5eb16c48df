/*
 * Runs the ringtone service synchronously on an intent that carries an asset item, its folder and
 * a ringtone type. The action of the last broadcast the app sent is taken as the outcome.
 */
package com.mivorio.dev456237.app427487;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import java.io.InputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    private static final String PREFIX = "com.mivorio.dev456237.app427487.SetRingtoneService.";
    private final Application app = RuntimeEnvironment.getApplication();

    private String set(String asset, int type) {
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra(PREFIX + "AUDIO_ITEM", new AudioItem(asset, "Jingle", "", TrackType.ASSET))
                .putExtra(PREFIX + "AUDIO_FOLDER", "Radio84073")
                .putExtra(PREFIX + "RINGTONE_TYPE", type);
        // create().handleIntent() runs the service's intent handling on the test thread, so the
        // broadcast is already recorded when the next line reads it.
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the newest broadcast counts, since earlier ones from the same test stay in the
        // list.
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void anAssetBecomesTheDefaultSoundOfEachType() throws Exception {
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        // For each of ringtone, notification and alarm, the service must report RINGTONE_SET, and
        // that type's default URI must open to a stream of 2044 bytes.
        for (int i = 0; i < types.length; i++) {
            assertEquals(PREFIX + "RINGTONE_SET", set("jingle.wav", types[i]));
            Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, types[i]);
            try (InputStream copy = app.getContentResolver().openInputStream(sound)) {
                assertEquals(2044, copy.readAllBytes().length);
            }
        }
    }

    @Test
    public void aMissingAssetIsAnError() {
        // A name absent from the folder must make the service broadcast ERROR instead.
        assertEquals(PREFIX + "ERROR", set("missing.wav", RingtoneManager.TYPE_ALARM));
    }
}
