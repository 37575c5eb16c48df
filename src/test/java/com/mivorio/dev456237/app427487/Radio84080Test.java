/*
 * Runs the shared screen checks for Lantern Bay Talk, a fixed two-row list with context-menu
 * groups 6 and 4.
 */
package com.mivorio.dev456237.app427487;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio84080Test extends ScreenTest<Radio84080> {
    public Radio84080Test() {
        super(Radio84080.class, "Lantern Bay Talk", false, 6, 4);
    }
}
