package com.mivorio.dev456237.app427487;

/** Receives a live stream's status; null when it could not be read. */
public interface MetadataCallback {
    /**
     * Implementations must accept a null info as well as a value.
     */
    void onMetadata(StreamInfo info);
}
