/*
 * Reconciles the cache entries of Radio84075's playlist with the audio and cache services off the
 * UI thread, and tells the list adapter to redraw if anything changed. doInBackground walks every
 * playlist item. It drops the persisted mark where the keep-cache setting or isCached no longer
 * allows it, and starts downloads for queued remote items. When the playback service is bound, it
 * also marks the current item playing, streaming or paused and stops stale play states. The
 * Boolean it returns reaches onPostExecute on the UI thread.
 */
package com.mivorio.dev456237.app427487;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
    CacheRefreshTask() {
    }

    /**
     * The constructor leaves this null, so the creator must assign it before execute is called;
     * both callbacks read it.
     */
    Radio84075 radio;
    @Override
    protected final Object doInBackground(Object[] params) {
        // Set true by any write to the cache service; it decides whether the adapter is notified.
        boolean changed;
        if (this.radio.playlist != null && this.radio.audioCacheService != null) {
            // Both settings are read once before the loop, so a change made mid-run only takes
            // effect on the next task.
            boolean keepCache = AppFlags.isKeepCache();
            boolean cacheEnabled = AppFlags.isCacheEnabled();
            if (this.radio.audioService != null) {
                boolean matches;
                final AudioItem current;
                // When the service plays a different playlist, current becomes an empty item, so
                // no item here counts as current.
                boolean playingThis = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
                if (playingThis) {
                    current = this.radio.audioService.getCurrentItem();
                } else {
                    current = AudioItem.empty();
                }
                final int size = this.radio.playlist.size();
                changed = false;
                int i = 0;
                // isCancelled is checked once per item, so a cancel stops the walk between items;
                // changes already made stay in the cache service.
                while (i < size && !isCancelled()) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        final String uri = item.getUri();
                        matches = AudioItem.isSameItem(item, current);
                        // Only items with a cache entry get persisted and state updates; the
                        // now-playing update below runs for any item.
                        if (this.radio.audioCacheService.hasItem(uri)) {
                            final CacheItem cacheItem = this.radio.audioCacheService.getItem(uri);
                            if (cacheItem.isPersisted()) {
                                boolean keepName;
                                if (keepCache) {
                                    if (Radio84075.isCached(this.radio, uri)) {
                                        keepName = true;
                                    }
                                    else {
                                        keepName = false;
                                    }
                                }
                                else {
                                    keepName = false;
                                }
                                // A persisted entry stays persisted only if the keep cache flag is
                                // on and isCached accepts the key.
                                if (!keepName) {
                                    this.radio.audioCacheService.setPersisted(uri, false);
                                    changed = true;
                                }
                            }

                            final CacheState currentState = cacheItem.getState();
                            // A queued entry starts downloading only when caching is on, the item
                            // is downloadable and its source is not local; startDownload gets
                            // false for both flags.
                            if (cacheEnabled && currentState == CacheState.QUEUED) {
                                if (item.isDownloadable()) {
                                    if (!item.getSource().isLocal()) {
                                        this.radio.audioCacheService.startDownload(item.getUri(), false, false);
                                    }
                                }
                            } else if (currentState == CacheState.PLAYING || currentState == CacheState.STREAMING) {
                                if (!playingThis || !matches) {
                                    this.radio.audioCacheService.setStatus(uri, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // The current item's state comes from the service: playing and streaming
                        // gives STREAMING, playing and not streaming gives PLAYING, paused gives
                        // PAUSED, and any other state writes nothing. The stop step above skips
                        // the current item, so the two steps never touch the same entry in one
                        // pass.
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

                    i += 1;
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
                                    if (Radio84075.isCached(this.radio, key)) {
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
            changed = false;
        }

        // Boxed so the value can pass through the untyped AsyncTask result.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // The adapter is redrawn only when the run changed something and was not cancelled; a null
        // adapter is skipped.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
