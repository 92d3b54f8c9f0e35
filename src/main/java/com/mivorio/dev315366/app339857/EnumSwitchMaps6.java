/*
 * Holds three int arrays, one per enum, each sized to that enum's values() length and indexed by a
 * constant's ordinal. A switch over one of these enums reads its array to get a case number from 1
 * to 4. Any slot not written here stays 0, which matches no case. The static initializer fills all
 * three once, when the class is first used.
 */
package com.mivorio.dev315366.app339857;

// Lookup tables mapping enum ordinals to switch case indexes.
final class EnumSwitchMaps6 {
    /**
     * This array is created in its declaration, while the other two are created inside the static
     * block just before their own writes; each array must exist before its try blocks run.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app339857$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev315366$app339857$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app339857$RepeatMode;

    static {
        // Each write has its own try, so a constant that cannot be resolved at run time throws
        // NoSuchFieldError and leaves only its own slot at 0, while the other slots still fill.
        try {
            $SwitchMap$com$mivorio$dev315366$app339857$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339857$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339857$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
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
