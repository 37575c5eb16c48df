/*
 * Each run shows or hides Radio84076's current-time view according to blinkVisible, then flips
 * that flag, so repeated runs make the time blink. It does not repost itself, so whatever
 * schedules it sets the rate.
 */
package com.mivorio.dev456237.app427487;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
    BlinkRunnable2(Radio84076 radio84076) {
        this.radio = radio84076;
    }

    Radio84076 radio;
    @Override
    public final void run() {
        if (this.radio.timeCurrentView != null) {
            if (this.radio.blinkVisible) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            // The flag holds the next tick's visibility.
            this.radio.blinkVisible = !this.radio.blinkVisible;
        }
    }
}
