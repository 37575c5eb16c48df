package com.mivorio.dev456237.app427487;

import android.view.View;

/**
 * Toggles the time label's visibility on each run to make it blink.
 */
final class BlinkRunnableAlt implements Runnable {

    final Radio84075 radio;

    BlinkRunnableAlt(final Radio84075 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            // blinkVisible holds the blink phase and is flipped every run.
            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }

}
