/*
 * Builds, once at class load, three int tables indexed by enum ordinal, one each for
 * PlaylistStatus, PlaybackState and RepeatMode, that map the listed constants to case numbers 1,
 * 2, 3 and so on in the order written. Any ordinal not listed keeps the default 0.
 */
package com.mivorio.dev315366.app339857;

// Ordinal lookup tables for switch statements over these enums.
final class EnumSwitchMap {
    /**
     * ERROR_SAVING maps to 1, ERROR_LOADING to 2 and ERROR_EXPANDING to 3; every other status maps
     * to 0, which matches no case number.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app339857$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev315366$app339857$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app339857$RepeatMode;

    static {
        // Each assignment is guarded separately: if a constant does not exist in the enum at run
        // time, NoSuchFieldError is swallowed, that slot stays 0, and the remaining entries are
        // still filled.
        try {
            $SwitchMap$com$mivorio$dev315366$app339857$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339857$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339857$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Sized from values().length, so every ordinal of the enum is a valid index; Preparing
        // maps to 1, Stopped to 2, Playing to 3 and Paused to 4.
        $SwitchMap$com$mivorio$dev315366$app339857$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app339857$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339857$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339857$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339857$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // OFF maps to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
        $SwitchMap$com$mivorio$dev315366$app339857$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app339857$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339857$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339857$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
