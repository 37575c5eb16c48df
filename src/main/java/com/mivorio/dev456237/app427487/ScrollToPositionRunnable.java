/*
 * Applies Radio84075's saved trackInfoScrollY as the vertical offset of the given ScrollView,
 * keeping x at 0; the value is read at run time.
 */
package com.mivorio.dev456237.app427487;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    ScrollToPositionRunnable(Radio84075 radio84075, ScrollView scrollView) {
        this.radio = radio84075;
        this.scrollView = scrollView;
    }

    Radio84075 radio;
    ScrollView scrollView;
    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
