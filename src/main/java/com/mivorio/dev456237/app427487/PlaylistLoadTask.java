/*
 * Brings the cache entries of Radio84076's playlist in line with current settings and playback on
 * a background thread, then redraws the list if any entry changed. For each item it drops stale
 * persisted marks and starts pending downloads of remote items. With the playback service bound,
 * it also sets the current item's play state and stops play states left on other items.
 * onPostExecute checks the Boolean that doInBackground returns.
 */
package com.mivorio.dev456237.app427487;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistLoadTask extends AsyncTask {
    PlaylistLoadTask() {
    }

    /**
     * Not set by the constructor; it must be assigned before execute, or doInBackground throws
     * NullPointerException on first access.
     */
    Radio84076 radio;
    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        if (this.radio.playlist != null && this.radio.audioCacheService != null) {
            boolean keepCache = AppFlags.isKeepCache();
            boolean cacheEnabled = AppFlags.isCacheEnabled();
            if (this.radio.audioService != null) {
                boolean matches;
                final AudioItem current;
                boolean keep;
                // playingThis is false when the service holds another playlist; current then falls
                // back to AudioItem.empty(), and the play-state update below is skipped for every
                // item.
                boolean playingThis = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
                if (playingThis) {
                    current = this.radio.audioService.getCurrentItem();
                } else {
                    current = AudioItem.empty();
                }
                final int size = this.radio.playlist.size();
                changed = false;
                int i = 0;
                // The loop checks isCancelled between items, so a cancel halts the walk midway
                // while earlier writes to the cache service remain.
                while (i < size && !isCancelled()) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        final String uri = item.getUri();
                        matches = AudioItem.isSameItem(item, current);
                        if (this.radio.audioCacheService.hasItem(uri)) {
                            final CacheItem cacheItem = this.radio.audioCacheService.getItem(uri);
                            // Example: with keep cache off, every persisted entry is unmarked and
                            // changed becomes true; with it on, only keys that isCachedFile
                            // rejects are unmarked.
                            if (cacheItem.isPersisted()) {
                                if (keepCache) {
                                    if (Radio84076.isCachedFile(this.radio, uri)) {
                                        keep = true;
                                    }
                                    else {
                                        keep = false;
                                    }
                                }
                                else {
                                    keep = false;
                                }
                                if (!keep) {
                                    this.radio.audioCacheService.setPersisted(uri, false);
                                    changed = true;
                                }
                            }

                            final CacheState currentState = cacheItem.getState();
                            // A QUEUED entry starts downloading only when caching is enabled and
                            // the item is downloadable and not local.
                            if (cacheEnabled && currentState == CacheState.QUEUED) {
                                if (item.isDownloadable()) {
                                    if (!item.getSource().isLocal()) {
                                        this.radio.audioCacheService.startDownload(item.getUri(), false, false);
                                    }
                                }
                            } else if (currentState == CacheState.PLAYING || currentState == CacheState.STREAMING) {
                                // Play states can linger on entries that are no longer current;
                                // any such entry goes to STOPPED.
                                if (!playingThis || !matches) {
                                    this.radio.audioCacheService.setStatus(uri, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // This runs whether or not the item has a cache entry. Example: a playing,
                        // streaming service sets STREAMING; playing otherwise sets PLAYING; paused
                        // sets PAUSED; any other state writes nothing and leaves changed as it
                        // was.
                        if (playingThis && matches) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.setStatus(uri, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.radio.audioCacheService.setStatus(uri, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.setStatus(uri, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                final int size = this.radio.playlist.size();
                changed = false;
                int parseInt = 0;
                while (parseInt < size && !isCancelled()) {
                    AudioItem item = this.radio.playlist.getItem(parseInt);
                    if (item != null) {
                        final String key = item.getUri();
                        if (this.radio.audioCacheService.hasItem(key)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(key);
                            if (cacheItem.isPersisted()) {
                                boolean keepName;
                                if (keepCache) {
                                    if (Radio84076.isCachedFile(this.radio, key)) {
                                        keepName = true;
                                    }
                                    else {
                                        keepName = false;
                                    }
                                }
                                else {
                                    keepName = false;
                                }
                                if (!keepName) {
                                    this.radio.audioCacheService.setPersisted(key, false);
                                    changed = true;
                                }
                            }
                        }
                    }

                    parseInt += 1;
                }
            }
        } else {
            if (this.radio.playlist != null) {
                if (this.radio.audioCacheService == null) {
                }
            }
            // With no playlist or no cache service there is nothing to reconcile, so the result is
            // false.
            changed = false;
        }

        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // The list is redrawn only for an uncancelled run that changed something, and only if the
        // activity has a list adapter.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
