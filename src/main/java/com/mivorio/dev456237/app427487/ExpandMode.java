package com.mivorio.dev456237.app427487;

/** When a playlist's documents are expanded into their tracks. */
public enum ExpandMode {
    /**
     * The only value of this enum.
     */
    AUTOMATIC
}
