package com.mivorio.dev456237.app427487;

import android.view.View;

/**
 * Each run swaps the time label between visible and hidden, making it blink when posted again and
 * again.
 */
final class BlinkRunnable implements Runnable {

    final Radio84074 activity;

    BlinkRunnable(final Radio84074 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            // blinkVisible is flipped on every run.
            if (activity.blinkVisible) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }

}
