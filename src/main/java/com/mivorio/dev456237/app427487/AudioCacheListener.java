package com.mivorio.dev456237.app427487;

/** Told when an audio-cache entry changes state. */
public interface AudioCacheListener {
    /**
     * Called outside the map's lock, and only when an entry's state actually changes.
     */
    void onStatusChanged(String uri, CacheState state);
}
