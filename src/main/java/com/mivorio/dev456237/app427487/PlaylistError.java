package com.mivorio.dev456237.app427487;

/** The errors a playlist manager reports, as EnumSwitchMaps numbers them. */
public enum PlaylistError {
    ERROR_SAVING, ERROR_LOADING, ERROR_EXPANDING
}
