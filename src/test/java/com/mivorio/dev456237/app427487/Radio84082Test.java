package com.mivorio.dev456237.app427487;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio84082Test extends ScreenTest<Radio84082> {
    public Radio84082Test() {
        super(Radio84082.class, "Summit Hill Folk", false, 6, 4);
    }
}
