package com.mivorio.dev456237.app427487;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll of the track-info view; posted so it runs after layout.
 */
final class ScrollToOffsetRunnable implements Runnable {

    final Radio84073 radio;
    final ScrollView scrollView;

    ScrollToOffsetRunnable(final Radio84073 radio, final ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Reads trackInfoScrollY when run, not at construction, so the latest saved offset is
        // used.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

}
