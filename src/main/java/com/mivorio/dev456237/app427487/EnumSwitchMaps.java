package com.mivorio.dev456237.app427487;

/**
 * Maps enum ordinals to fixed case numbers from 1 up, for switch statements over these enums.
 */
final class EnumSwitchMaps
{

    /**
     * Arrays are sized to values().length, so unmapped constants read 0 and fall to the default
     * case.
     */
    static final int[] $SwitchMap$com$mivorio$dev456237$app427487$PlaylistError = new int[PlaylistError.values().length];
    static final int[] $SwitchMap$com$mivorio$dev456237$app427487$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev456237$app427487$RepeatMode;

    static
    {
        try
        {
            // NoSuchFieldError is ignored so a missing constant only leaves its slot at 0 rather
            // than failing class init.
            $SwitchMap$com$mivorio$dev456237$app427487$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$mivorio$dev456237$app427487$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$mivorio$dev456237$app427487$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
        // Each array must be made before its slots are filled; the order here matters.
        $SwitchMap$com$mivorio$dev456237$app427487$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev456237$app427487$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$mivorio$dev456237$app427487$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$mivorio$dev456237$app427487$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$mivorio$dev456237$app427487$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) { }
        $SwitchMap$com$mivorio$dev456237$app427487$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev456237$app427487$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$mivorio$dev456237$app427487$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$mivorio$dev456237$app427487$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
    }
}
