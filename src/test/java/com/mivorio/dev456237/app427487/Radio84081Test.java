/*
 * Runs the shared screen checks for Summit Hill FM, an expandable list with context-menu groups 6
 * and 4, plus the refresh check.
 */
package com.mivorio.dev456237.app427487;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio84081Test extends ScreenTest<Radio84081> {
    public Radio84081Test() {
        super(Radio84081.class, "Summit Hill FM", true, 6, 4);
    }

    @Test
    public void refresh() {
        refreshExpandsTheListAgain();
    }
}
