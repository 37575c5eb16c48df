/*
 * Runs the shared screen checks for Summit Hill Folk, a fixed list, plus a check that shuffle
 * carries over to a new screen.
 */
package com.mivorio.dev456237.app427487;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio84082Test extends ScreenTest<Radio84082> {
    public Radio84082Test() {
        super(Radio84082.class, "Summit Hill Folk", false, 6, 4);
    }

    @Test
    public void aNewScreenBuildsItsPlaylistInTheShuffleModeLastChosen() {
        tap(R.id.indicator_shuffle_box);
        // Only create() runs on the second screen, yet its playlist must already be in shuffle, so
        // the choice outlives the first screen.
        assertEquals(PlaylistMode.SHUFFLE, Robolectric.buildActivity(Radio84082.class).create().get().playlist.getPlaylistMode());
    }
}
