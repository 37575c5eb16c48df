package com.mivorio.dev456237.app427487;

import android.os.Handler;
import android.os.Looper;

/**
 * Blinks a screen's time label while playback is paused, by running its tick every half second.
 * The screens call stop() when the player pauses, which begins the blinking, and start() in every
 * other state, which ends it; they then show the label themselves.
 */
public class ProgressTimer {
    private static final long BLINK_MILLIS = 500;

    /**
     * The handler is tied to the main looper, so tick always runs on the UI thread, whichever
     * thread builds the timer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;
    private boolean blinking;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            // Checking the flag here keeps a pass that is already running from rescheduling itself
            // after start() has cleared it.
            if (blinking) {
                tick.run();
                handler.postDelayed(this, BLINK_MILLIS);
            }
        }
    };

    public ProgressTimer(Runnable tick) {
        this.tick = tick;
    }

    /** Begins blinking (the player is paused); a second call changes nothing. */
    public void stop() {
        if (!blinking) {
            blinking = true;
            handler.post(repeat);
        }
    }

    /** Ends blinking (the player is preparing, playing or stopped). */
    public void start() {
        blinking = false;
        handler.removeCallbacks(repeat);
    }
}
