/*
 * Builds three static lookup tables once, when the class loads. Each table turns the ordinal of a
 * PlaylistStatus, PlaybackState or RepeatMode value into a fixed case number starting at 1. Each
 * table is sized by values().length, so every ordinal has a slot, and constants not listed keep
 * the default 0. Every assignment sits in its own try, so a constant absent at run time throws
 * NoSuchFieldError for that entry alone and the other entries are still filled.
 */
package com.mivorio.dev315366.app339857;

final class AltPlaybackSwitchMaps {
    /**
     * Indexed by PlaylistStatus ordinal: ERROR_SAVING gives 1, ERROR_LOADING 2, ERROR_EXPANDING 3,
     * and any other status 0.
     */
    static final int $SwitchMap$com$mivorio$dev315366$app339857$PlaylistStatus[];
    /**
     * Indexed by PlaybackState ordinal: Preparing gives 1, Stopped 2, Playing 3, Paused 4.
     */
    static final int $SwitchMap$com$mivorio$dev315366$app339857$PlaybackState[];
    /**
     * Indexed by RepeatMode ordinal: OFF gives 1, ONE_TRACK 2, ALL_TRACKS 3.
     */
    static final int $SwitchMap$com$mivorio$dev315366$app339857$RepeatMode[];

    static {
        // The case numbers follow the order of the assignments below, not the enum's ordinals, so
        // reordering an enum's constants leaves the numbers unchanged.
        $SwitchMap$com$mivorio$dev315366$app339857$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app339857$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$mivorio$dev315366$app339857$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$mivorio$dev315366$app339857$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored) { }

        $SwitchMap$com$mivorio$dev315366$app339857$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app339857$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$mivorio$dev315366$app339857$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$mivorio$dev315366$app339857$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$mivorio$dev315366$app339857$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError ignored) { }

        $SwitchMap$com$mivorio$dev315366$app339857$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app339857$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$mivorio$dev315366$app339857$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$mivorio$dev315366$app339857$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored) { }
    }
}
