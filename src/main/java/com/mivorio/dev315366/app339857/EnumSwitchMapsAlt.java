/*
 * Holds three lookup tables that turn the ordinal of a PlaylistStatus, PlaybackState or RepeatMode
 * constant into a small case number for a switch. Each table is sized to its enum's
 * values().length. Listed constants get 1, 2, 3 (and 4) in the order shown, and every other
 * constant stays 0, which falls to the switch's default. The static block fills all three tables
 * once, when the class is first used.
 */
package com.mivorio.dev315366.app339857;

final class EnumSwitchMapsAlt
{
    /**
     * Only ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING get entries (1, 2 and 3); every other
     * status reads 0.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app339857$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev315366$app339857$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app339857$RepeatMode;

    static 
    {
        // Each assignment has its own try, so a constant missing from the enum at run time
        // (NoSuchFieldError) leaves only that slot at 0 and the later entries are still filled.
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339857$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339857$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339857$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        // The PlaybackState table is allocated only after the PlaylistStatus entries are in place.
        $SwitchMap$com$mivorio$dev315366$app339857$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            // Preparing maps to 1, Stopped to 2, Playing to 3 and Paused to 4; a switch on Paused
            // reads slot Paused.ordinal() and gets 4.
            $SwitchMap$com$mivorio$dev315366$app339857$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339857$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339857$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339857$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        $SwitchMap$com$mivorio$dev315366$app339857$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            // OFF maps to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
            $SwitchMap$com$mivorio$dev315366$app339857$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339857$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339857$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
    }
}
