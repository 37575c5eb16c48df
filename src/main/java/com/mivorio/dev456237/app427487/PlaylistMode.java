package com.mivorio.dev456237.app427487;

/** The order in which a playlist's tracks follow each other; stored by name. */
public enum PlaylistMode {
    /**
     * Both names are read back with valueOf from preferences and saved JSON, so renaming a
     * constant makes those stored values fail to load.
     */
    SEQUENTIAL, SHUFFLE
}
