package com.mivorio.dev456237.app427487;

import android.os.Environment;

/** The app's switches for the audio cache. */
final class AppFlags {
    private AppFlags() {
    }

    /** True when external storage, where the cache keeps its files, is mounted. */
    static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
