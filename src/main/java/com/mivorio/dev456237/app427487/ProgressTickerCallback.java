package com.mivorio.dev456237.app427487;

import android.view.View;

/** Each run swaps Radio84073's time label between visible and hidden, so it blinks while paused. */
final class ProgressTickerCallback implements Runnable {

    final Radio84073 radio;

    ProgressTickerCallback(final Radio84073 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            // blinkVisible is flipped on every run.
            radio.timeCurrentView.setVisibility(radio.blinkVisible ? View.VISIBLE : View.INVISIBLE);
            // The flag flips after setVisibility, so the first tick uses the value blinkVisible
            // held when blinking started.
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
