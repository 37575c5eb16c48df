/*
 * Runs the shared screen checks for the Harbour FM screen, an expandable list whose track-info and
 * share context-menu groups are 6 and 4. It adds three checks of its own: refresh, a screen
 * restored while an asset lookup was pending, and the shared options menu.
 */
package com.mivorio.dev456237.app427487;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Radio84073Test extends ScreenTest<Radio84073> {
    public Radio84073Test() {
        super(Radio84073.class, "Harbour FM", true, 6, 4);
    }

    @Test
    public void refresh() {
        refreshExpandsTheListAgain();
    }

    @Test
    public void aScreenRecreatedWhileAnAssetsTagsAreReadShowsTheTrackStill() throws Exception {
        // Stores the jingle row's item under GettingTrackInfo, as if the screen had been torn down
        // mid-lookup. setup(saved) hands the bundle to the new screen's restore path.
        Bundle saved = new Bundle();
        saved.putParcelable("GettingTrackInfo", (AudioItem) list().getItemAtPosition(row(" jingle")));
        Radio84073 again = Robolectric.buildActivity(Radio84073.class).setup(saved).get();
        // Android prepares the restored lookup dialog again while the playlist is still loading.
        again.onPrepareDialog(3, new ProgressDialog(again));
        // trackInfo() polls the app-wide latest alert dialog, so it picks up the one the restored
        // screen shows rather than anything tied to the screen built in open().
        assertEquals("Harbour FM jingle", ((TextView) trackInfo().findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void theSharedMenuOpensSettingsAndAboutAndPassesOtherItemsOn() {
        optionsItem(R.id.settings);
        assertEquals(PodcastPreferences.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        optionsItem(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Version 1.0", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // For an id such as shuffle_mode_on, handleMenuItem must return false so the item passes
        // on to the caller.
        assertEquals(false, ActionBarHelper.handleMenuItem(screen, new com.actionbarsherlock.internal.view.menu.ActionMenuItem(
                RuntimeEnvironment.getApplication(), 0, R.id.shuffle_mode_on, 0, 0, "")));
    }
}
