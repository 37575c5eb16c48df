/*
 * Runs the shared screen checks for Cedar Valley Country, a fixed two-row list with context-menu
 * groups 6 and 4.
 */
package com.mivorio.dev456237.app427487;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio84078Test extends ScreenTest<Radio84078> {
    public Radio84078Test() {
        super(Radio84078.class, "Cedar Valley Country", false, 6, 4);
    }
}
