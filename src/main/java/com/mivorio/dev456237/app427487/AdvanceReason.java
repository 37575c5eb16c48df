package com.mivorio.dev456237.app427487;

/** Why a playlist moves on: a person asked for the next track, or the current one ended. */
public enum AdvanceReason {
    /**
     * MANUAL comes from the service's NEXT action, COMPLETED from a track's end.
     */
    MANUAL, COMPLETED
}
