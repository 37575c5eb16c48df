package com.mivorio.dev456237.app427487;

/** What follows the end of a track or of the list; stored by name. */
public enum RepeatMode {
    /**
     * Values are saved under these names, so renaming a constant orphans any setting already
     * saved.
     */
    OFF, ONE_TRACK, ALL_TRACKS
}
