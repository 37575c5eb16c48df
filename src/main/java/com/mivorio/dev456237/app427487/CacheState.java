package com.mivorio.dev456237.app427487;

/** The state of an audio-cache entry: its download, or the playback state shown on its row. */
public enum CacheState {
    /**
     * Download and playback states share one field, so an entry holds only one at a time.
     */
    NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, STOPPED, PAUSED
}
