package com.mivorio.dev456237.app427487;

/** Why a PlaylistStore stops its work. */
public enum CancelReason {
    /**
     * NONE means the work was not cancelled.
     */
    NONE, CANCELLED
}
