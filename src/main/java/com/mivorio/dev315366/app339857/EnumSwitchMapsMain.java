/*
 * Builds the same three ordinal-to-case tables as EnumSwitchMapsAlt, for PlaylistStatus,
 * PlaybackState and RepeatMode, each sized to the number of constants in its enum. Switches index
 * a table by ordinal: a listed constant gives its case number, and an unlisted one gives 0, the
 * default case. The tables are filled once, in the static block, when the class first loads.
 */
package com.mivorio.dev315366.app339857;

final class EnumSwitchMapsMain
{
    /**
     * Case numbers 1 to 3 go to the three error statuses; all other PlaylistStatus slots stay 0.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app339857$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev315366$app339857$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app339857$RepeatMode;

    static 
    {
        // Wrapping each store in its own try makes a constant absent at run time cost only its own
        // slot; NoSuchFieldError is swallowed and filling goes on.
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
        $SwitchMap$com$mivorio$dev315366$app339857$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            // The four playback states get 1 to 4 in the order Preparing, Stopped, Playing,
            // Paused.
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
            // Repeat modes get 1 for OFF, 2 for ONE_TRACK and 3 for ALL_TRACKS.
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
