package com.mivorio.dev456237.app427487;

import android.os.AsyncTask;

import java.io.File;

/** Deletes a cached file off the main thread and tells its callback. */
final class CacheFileTask extends AsyncTask<String, Void, Boolean> {
    private final CacheFileCallback callback;

    CacheFileTask(CacheFileCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Only the first path is used; false when the file is missing or can't be deleted.
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        // Runs on the main thread after the delete.
        callback.onDeleted(deleted);
    }
}
