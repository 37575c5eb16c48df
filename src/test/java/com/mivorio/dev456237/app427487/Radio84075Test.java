/*
 * Runs the shared screen checks for Northwind Radio, an expandable list with context-menu groups 6
 * and 4, plus the refresh check.
 */
package com.mivorio.dev456237.app427487;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio84075Test extends ScreenTest<Radio84075> {
    public Radio84075Test() {
        super(Radio84075.class, "Northwind Radio", true, 6, 4);
    }

    @Test
    public void refresh() {
        refreshExpandsTheListAgain();
    }
}
