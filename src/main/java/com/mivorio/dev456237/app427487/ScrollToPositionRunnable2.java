/*
 * Scrolls the given ScrollView to Radio84077's trackInfoScrollY at x 0; both references are final
 * and set once in the constructor.
 */
package com.mivorio.dev456237.app427487;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {

    final Radio84077 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnable2(Radio84077 aRadio, ScrollView aScrollView) {
        radio = aRadio;
        scrollView = aScrollView;
    }

    @Override
    public final void run(){
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

}
