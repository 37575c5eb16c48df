package com.mivorio.dev456237.app427487;

/** Receives an asset's or a file's tags; null when they could not be read. */
public interface TrackInfoCallback {
    /**
     * Implementations must accept null; TrackTagsCallback then blanks artist, album and year.
     */
    void onTrackInfo(TrackInfo info);
}
