/*
 * Runs the shared screen checks for Northwind Jazz, a fixed two-row list with context-menu groups
 * 6 and 4.
 */
package com.mivorio.dev456237.app427487;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio84076Test extends ScreenTest<Radio84076> {
    public Radio84076Test() {
        super(Radio84076.class, "Northwind Jazz", false, 6, 4);
    }
}
