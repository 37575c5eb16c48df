package com.mivorio.dev456237.app427487;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll of the track-info view when posted.
 */
final class ScrollDownRunnable implements Runnable {

    final Radio84074 radio;
    final ScrollView scrollView;

    ScrollDownRunnable(final Radio84074 radio, final ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Uses the offset current at run time.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

}
