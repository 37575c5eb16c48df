/*
 * Scrolls the given ScrollView to Radio84076's saved trackInfoScrollY, with x fixed at 0; the
 * offset is read when the runnable runs, not when it is built.
 */
package com.mivorio.dev456237.app427487;

import android.widget.ScrollView;

final class DescriptionScrollRunnable implements Runnable {
    DescriptionScrollRunnable(Radio84076 radio84076, ScrollView scrollView) {
        this.radio = radio84076;
        this.scrollView = scrollView;
    }

    Radio84076 radio;
    ScrollView scrollView;
    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
