package com.mivorio.dev456237.app427487;

/** AudioService's player state; broadcast by name, so the mixed case is part of the contract. */
public enum PlayerState {
    /**
     * Renaming a constant changes the name that listeners receive in the broadcast.
     */
    Preparing, Stopped, Playing, Paused
}
