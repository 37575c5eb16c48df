package com.mivorio.dev456237.app427487;

import java.util.List;

/**
 * Gets the now-playing and up-next lists together, so both can be shown at once.
 */
public interface TrackListCallback {

    void update(final List nowPlaying, final List upNext);

}
