package com.mivorio.dev456237.app427487;

/** One entry of the audio cache. */
public class CacheItem {
    /**
     * Shared by every URL the cache doesn't hold, so its fields must never be changed.
     */
    private static final CacheItem EMPTY = new CacheItem();

    CacheState state = CacheState.NONE;
    boolean persisted;
    String path = "";
    int progress;

    /** The entry of a URL the cache doesn't hold. */
    static CacheItem empty() {
        return EMPTY;
    }

    public CacheState getState() {
        return state;
    }

    /** True once the file is downloaded and kept. */
    public boolean isPersisted() {
        return persisted;
    }
}
