/*
 * Runs the shared screen checks for Lantern Bay Radio, an expandable list with groups 6 and 4. It
 * adds refresh and a check that shuffle survives the screen's lifecycle.
 */
package com.mivorio.dev456237.app427487;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio84079Test extends ScreenTest<Radio84079> {
    public Radio84079Test() {
        super(Radio84079.class, "Lantern Bay Radio", true, 6, 4);
    }

    @Test
    public void refresh() {
        refreshExpandsTheListAgain();
    }

    @Test
    public void shuffleStaysOnWhenTheScreenBindsTheServiceAgain() {
        tap(R.id.indicator_shuffle_box);
        // Steps the screen through pause, stop, start and resume, then settles before the mode is
        // read back from the service.
        controller.pause().stop().start().resume();
        device.settle();
        assertEquals(PlaylistMode.SHUFFLE, device.audioService.getPlaylistMode());
    }
}
