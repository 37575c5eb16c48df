package com.mivorio.dev456237.app427487;

import android.os.Environment;

/** The app's switches for the audio cache. */
final class AppFlags {
    /**
     * No instances; the switches are static.
     */
    private AppFlags() {
    }

    /** Whether a downloaded file stays kept when the cache is synced; caching is off in this app. */
    static boolean isKeepCache() {
        return false;
    }

    /** Whether queued downloadable items start downloading by themselves; caching is off in this app. */
    static boolean isCacheEnabled() {
        return false;
    }

    /** True when external storage, where the cache keeps its files, is mounted. */
    static boolean isStorageAvailable() {
        // Only MEDIA_MOUNTED counts, so read-only storage is reported as unavailable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
