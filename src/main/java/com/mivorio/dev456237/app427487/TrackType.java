package com.mivorio.dev456237.app427487;

/**
 * The kind of a track; the words of the R.array.*_track_types arrays are these names: a live
 * stream, an asset bundled with the app, a file that can be downloaded, and a playlist document
 * that is expanded into the streams it lists.
 */
public enum TrackType {
    STREAM, ASSET, FILE, PLAYLIST;

    public boolean isLive() {
        // Only STREAM is live; a PLAYLIST counts as not live.
        return this == STREAM;
    }

    public boolean isLocal() {
        // Only ASSET counts as local; a FILE does not, even when it is cached.
        return this == ASSET;
    }
}
