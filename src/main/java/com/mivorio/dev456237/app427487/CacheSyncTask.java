package com.mivorio.dev456237.app427487;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings cache entries in line with the player and the current playlist. It
 * returns true when anything changed, so the list is redrawn.
 */
final class CacheSyncTask extends AsyncTask {

    Radio84073 radio;

    @Override
    protected final Object doInBackground(final Object[] objects) {
        boolean changed = false;

        // Without both a playlist and the cache service there is nothing to sync; the result is
        // false.
        if (radio.playlist != null && radio.audioCacheService != null) {
            final boolean keepPlaying = AppFlags.isKeepCache();
            final boolean clientControl = AppFlags.isCacheEnabled();
            if (radio.audioService != null) {
                // State is only taken from the service when it holds this same list; otherwise
                // current is the empty item and matches nothing.
                boolean same_list =
                        radio.playlist.matches(radio.audioService.getPlaylist());

                final AudioItem current = same_list ?
                        radio.audioService.getCurrentItem() : AudioItem.empty();

                final int size = radio.playlist.size();

                // Checks isCancelled each step, so a cancel stops the loop part way and keeps what
                // was already changed.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    final AudioItem nextItem = radio.playlist.getItem(i);
                    if (nextItem != null) {
                        final String path = nextItem.getUri();
                        final boolean nextIsCurrent = AudioItem.isSameItem(nextItem, current);

                        if (radio.audioCacheService.hasItem(path)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(path);
                            if (cacheItem.isPersisted()) {
                                // Persisted flags are cleared, except when keepPlaying (the keep flag) is on
                                // and the file is still cached.
                                if (!(keepPlaying && radio.isCached(path))) {
                                    radio.audioCacheService.setPersisted(path, false);
                                    changed = true;
                                }
                            }

                            CacheState state = cacheItem.getState();
                            // Under client control (auto-download), queued remote downloadable items
                            // start downloading; this does not set changed.
                            if (clientControl && state == CacheState.QUEUED) {
                                if (nextItem.isDownloadable() && !nextItem.getSource().isLocal()) {

                                    radio.audioCacheService.startDownload(nextItem.getUri(), false, false);

                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // Only the item the service is on may stay PLAYING or STREAMING;
                                // every other one is reset to STOPPED.
                                if (!same_list || !nextIsCurrent) {
                                    radio.audioCacheService.setStatus(path, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // The current item's state is then set from the live service, overriding
                        // any reset above.
                        if (same_list && nextIsCurrent) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(
                                            path, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.audioCacheService.setStatus(
                                            path, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(
                                        path, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                final int size = radio.playlist.size();
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem nextItem = radio.playlist.getItem(i);
                    if (nextItem != null) {
                        String path = nextItem.getUri();

                        if (radio.audioCacheService.hasItem(path)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(path);
                            if (cacheItem.isPersisted()) {
                                if (!(keepPlaying && radio.isCached(path))) {
                                    radio.audioCacheService.setPersisted(path, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(final Object result) {
        // Runs on the UI thread, so the adapter can be told to redraw here.
        boolean changed = ((Boolean)result).booleanValue();
        // A cancelled task must not touch the list, even if it found changes.
        if (!isCancelled()) {
            if (changed) {
                final BaseAdapter adapter =
                        (BaseAdapter)radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected final void onCancelled() {
        ;
    }

}
