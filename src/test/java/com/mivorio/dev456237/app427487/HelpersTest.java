/*
 * Checks TimeFormatter: negative and sub-second values show as 0:00 and leftover milliseconds are
 * dropped, so 3599999 gives 59:59. An hour field appears only from 3600000 on, as in 1:00:00.
 */
package com.mivorio.dev456237.app427487;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void timeFormatterShowsHoursOnlyFromAnHourOn() {
        assertEquals("0:00", TimeFormatter.format(-1));
        assertEquals("0:00", TimeFormatter.format(999));
        assertEquals("1:01", TimeFormatter.format(61000));
        assertEquals("59:59", TimeFormatter.format(3599999));
        assertEquals("1:00:00", TimeFormatter.format(3600000));
        assertEquals("1:01:01", TimeFormatter.format(3661000));
    }
}
