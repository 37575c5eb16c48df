/*
 * Checks the play-mode preference screen under Robolectric. Both the list preference's summary and
 * the static default-mode lookup report Stream, and the action bar title reads Radio.
 */
package com.mivorio.dev456237.app427487;

import static org.junit.Assert.assertEquals;

import android.preference.ListPreference;
import android.preference.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PodcastPreferencesTest {
    @Test
    public void summaryShowsTheStoredModeAndFollowsAChange() {
        PodcastPreferences screen = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        ListPreference playMode = (ListPreference) screen.findPreference("DEFAULT_PLAY_MODE");
        assertEquals("Stream", playMode.getSummary().toString());
        assertEquals(PlayMode.STREAM, PodcastPreferences.getDefaultPlayMode(screen));

        // The test expects the summary to read Stream even after it is blanked and the stored key
        // is removed. commit() writes synchronously, so the removal has landed before the summary
        // is read again.
        playMode.setSummary("");
        PreferenceManager.getDefaultSharedPreferences(screen).edit().remove("DEFAULT_PLAY_MODE").commit();
        assertEquals("Stream", playMode.getSummary().toString());
        assertEquals("Radio", screen.getSupportActionBar().getTitle());
    }
}
