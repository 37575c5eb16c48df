package com.mivorio.dev456237.app427487;

/** The default play mode of the settings; its names are the DEFAULT_PLAY_MODE values. */
public enum PlayMode {
    /**
     * Names are matched as text, so renaming one breaks stored settings.
     */
    STREAM
}
