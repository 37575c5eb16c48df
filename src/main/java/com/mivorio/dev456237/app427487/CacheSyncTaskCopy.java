package com.mivorio.dev456237.app427487;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Same cache sync as CacheSyncTask, but for Radio84074. It returns true if any entry changed.
 */
final class CacheSyncTaskCopy extends AsyncTask {

    Radio84074 radio;

    @Override
    protected final Object doInBackground(final Object[] objects) {
        boolean changed = false;

        // A missing playlist or cache service means no work and false.
        if (radio.playlist != null && radio.audioCacheService != null) {
            final boolean keepPlaying = AppFlags.isKeepCache();
            final boolean clientControl = AppFlags.isCacheEnabled();
            if (radio.audioService != null) {
                boolean same_list =
                        radio.playlist.matches(radio.audioService.getPlaylist());

                // The service state is only trusted when it plays this same list.
                final AudioItem current = same_list ?
                        radio.audioService.getCurrentItem() : AudioItem.empty();

                final int size = radio.playlist.size();

                // Cancel is checked each step; changes made so far remain.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    final AudioItem nextItem = radio.playlist.getItem(i);
                    if (nextItem != null) {
                        final String path = nextItem.getUri();
                        final boolean nextIsCurrent = AudioItem.isSameItem(nextItem, current);

                        if (radio.audioCacheService.hasItem(path)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(path);
                            if (cacheItem.isPersisted()) {
                                // Persisted flags stay set only if keepPlaying (the keep flag) is on and
                                // the file is still cached.
                                if (!(keepPlaying && radio.isCached(path))) {
                                    radio.audioCacheService.setPersisted(path, false);
                                    changed = true;
                                }
                            }

                            CacheState state = cacheItem.getState();
                            // Queued remote downloadable items start downloading under client control
                            // (auto-download), without marking changed.
                            if (clientControl && state == CacheState.QUEUED) {
                                if (nextItem.isDownloadable() && !nextItem.getSource().isLocal()) {

                                    radio.audioCacheService.startDownload(nextItem.getUri(), false, false);

                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // Stale PLAYING or STREAMING marks on items that are not current
                                // become STOPPED.
                                if (!same_list || !nextIsCurrent) {
                                    radio.audioCacheService.setStatus(path, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // The live player state wins for the current item.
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
        boolean changed = ((Boolean)result).booleanValue();
        // Skip the redraw if the task was cancelled.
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
