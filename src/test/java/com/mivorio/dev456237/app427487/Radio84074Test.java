/*
 * Runs the shared screen checks for Harbour Classics, a fixed two-row list with context-menu
 * groups 6 and 4.
 */
package com.mivorio.dev456237.app427487;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio84074Test extends ScreenTest<Radio84074> {
    public Radio84074Test() {
        super(Radio84074.class, "Harbour Classics", false, 6, 4);
    }
}
