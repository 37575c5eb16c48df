/*
 * Runs in the background to bring each cache entry for the screen's playlist in line with its
 * settings and with what the audio service is playing. Depending on the two AppFlags values it
 * clears persisted flags, starts downloads for queued entries, and sets PLAYING, STREAMING, PAUSED
 * or STOPPED on entries. doInBackground reads the shared Radio84077 fields playlist, cacheService
 * and audioService and returns whether it changed any entry. onPostExecute then redraws the list
 * adapter on the UI thread, but only when something changed. The radio field must be assigned
 * before execute, because the constructor takes nothing.
 */
package com.mivorio.dev456237.app427487;

import android.os.AsyncTask;
import android.widget.Adapter;
import android.widget.BaseAdapter;

final class CacheUpdateTask extends AsyncTask {

    /**
     * Owning screen, assigned by the caller after construction; it is read on the worker thread
     * and then on the UI thread.
     */
    Radio84077 radio;

    CacheUpdateTask(){}

    @Override
    protected final Object doInBackground(Object aParams[]) {
        // Syncs each playlist item's cache entry with the current playback state
        boolean cacheChanged = false;
        if (radio.playlist != null && radio.cacheService != null){
            // Both flags are read once, so the whole pass uses the same settings.
            boolean useWifiAll = AppFlags.isKeepCache();
            boolean autoRelease = AppFlags.isCacheEnabled();
            if (radio.audioService != null){
                Playlist currentPlaylist = radio.audioService.getPlaylist();
                boolean isCurrentPlaylistPlaying = radio.playlist.matches(currentPlaylist);
                AudioItem currentItem = isCurrentPlaylistPlaying ?
                        radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                // isCancelled is checked on every pass so cancel() can end the walk early; a
                // cancelled task gets onCancelled instead of onPostExecute, so its result is never
                // used.
                for (int i=0; i<count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    // Null entries in the playlist are skipped without touching the cache.
                    if (item != null){
                        String key = item.getUri();
                        boolean isCurrentItem = AudioItem.isSameItem(item, currentItem);
                        // Entries are only unpersisted, downloaded or stopped when the key already
                        // exists in the cache, but the current-item status below is written with
                        // setStatus even when hasItem is false.
                        if (radio.cacheService.hasItem(key)){
                            CacheItem cacheItem = radio.cacheService.getItem(key);
                            if (cacheItem.isPersisted()){
                                // The flag is kept only when keep-cache is on and
                                // radio.isCached(key) is true; if either is false it is cleared
                                // and counted as a change.
                                boolean keep = useWifiAll && radio.isCached(key);
                                if (!keep){
                                    radio.cacheService.setPersisted(key, false);
                                    cacheChanged = true;
                                }
                            }
                            // If the service is playing another playlist, the stop test holds on
                            // its own, so every PLAYING or STREAMING entry is stopped whatever
                            // currentItem holds.
                            CacheState state = cacheItem.getState();
                            // A QUEUED entry is downloaded only when the flag is on, the item is
                            // downloadable and its source is not local; starting a download does
                            // not set cacheChanged.
                            if (autoRelease && state == CacheState.QUEUED){
                                if (item.isDownloadable() && !item.getSource().isLocal()){
                                    radio.cacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) &&
                                    (!isCurrentPlaylistPlaying || !isCurrentItem)) {
                                radio.cacheService.setStatus(key, CacheState.STOPPED);
                                cacheChanged = true;
                            }
                        }
                        // This runs after the stop branch, so the current entry ends as STREAMING,
                        // PLAYING or PAUSED; if the service is neither playing nor paused, nothing
                        // is written for it.
                        if (isCurrentPlaylistPlaying && isCurrentItem){
                            if (radio.audioService.isPlaying()){
                                if (radio.audioService.isStreaming()){
                                    radio.cacheService.setStatus(key, CacheState.STREAMING);
                                    cacheChanged = true;
                                } else {
                                    radio.cacheService.setStatus(key, CacheState.PLAYING);
                                    cacheChanged = true;
                                }
                            } else if (radio.audioService.isPaused()){
                                radio.cacheService.setStatus(key, CacheState.PAUSED);
                                cacheChanged = true;
                            }
                        }
                    }
                }
            } else {
                // With no bound audio service, only the persisted-flag rule is applied; statuses
                // and downloads are left as they are.
                int count = radio.playlist.size();
                for (int i=0; i<count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null){
                        String key = item.getUri();
                        if (radio.cacheService.hasItem(key)){
                            CacheItem cacheItem = radio.cacheService.getItem(key);
                            if (cacheItem.isPersisted()){
                                boolean keep = useWifiAll && radio.isCached(key);
                                if (!keep){
                                    radio.cacheService.setPersisted(key, false);
                                    cacheChanged = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return Boolean.valueOf(cacheChanged);
    }

    /**
     * Cancelling needs no cleanup here; the adapter is simply not redrawn.
     */
    @Override
    protected final void onCancelled(){
    }

    @Override
    protected final void onPostExecute(Object aResult){
        // doInBackground has a single return, which always yields a Boolean, so this cast and the
        // unboxing below cannot fail.
        Boolean result = (Boolean)aResult;
        if (!isCancelled() && result){
            Adapter adapter = radio.getListAdapter();
            if (adapter != null){
                // The cast assumes the list adapter is a BaseAdapter; notifyDataSetChanged redraws
                // the rows so they show the new cache states.
                BaseAdapter baseAdapter = (BaseAdapter)adapter;
                baseAdapter.notifyDataSetChanged();
            }
        }
    }

}
