/*
 * Runs the shared screen checks for Cedar Valley Radio, an expandable list with context-menu
 * groups 6 and 4, plus the refresh check.
 */
package com.mivorio.dev456237.app427487;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio84077Test extends ScreenTest<Radio84077> {
    public Radio84077Test() {
        super(Radio84077.class, "Cedar Valley Radio", true, 6, 4);
    }

    @Test
    public void refresh() {
        refreshExpandsTheListAgain();
    }
}
