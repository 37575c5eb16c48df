package com.mivorio.dev456237.app427487;

import android.app.Activity;

/**
 * Lifecycle hooks the screens call, one per point of their lifecycle. Nothing in the app reads an
 * effect of them, so they do nothing.
 */
public final class ActivityHelper {
    /**
     * No instances; all hooks are static.
     */
    private ActivityHelper() {
    }

    static void onCreate(Activity activity) {
    }

    static void onStart(Activity activity) {
    }

    static void onResume(Activity activity) {
    }

    static void onPause(Activity activity) {
    }

    static void onStop(Activity activity) {
    }

    static void onDestroy(Activity activity) {
    }

    /**
     * This is the one hook that takes no activity.
     */
    static void onRestart() {
    }

    static void onBackPressed(Activity activity) {
    }
}
