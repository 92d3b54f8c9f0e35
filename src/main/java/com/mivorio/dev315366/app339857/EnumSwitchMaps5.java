/*
 * Holds three int tables, for PlaylistStatus, PlaybackState and RepeatMode, all filled once in the
 * static initializer. Each table is indexed by a constant's ordinal and holds that constant's case
 * number, counting from 1, while constants not listed keep 0.
 */
package com.mivorio.dev315366.app339857;

// Ordinal lookup tables for switches over enums.
final class EnumSwitchMaps5 {
  /**
   * Sized from values().length so every ordinal of the enum is in range; e.g. the slot at
   * PlaylistStatus.ERROR_LOADING.ordinal() receives 2.
   */
  static final int[] $SwitchMap$com$mivorio$dev315366$app339857$PlaylistStatus = new int[PlaylistStatus.values().length];
  static final int[] $SwitchMap$com$mivorio$dev315366$app339857$PlaybackState;
  static final int[] $SwitchMap$com$mivorio$dev315366$app339857$RepeatMode;

  static {
    // Each store is guarded on its own: if a named constant is missing from the enum at run time,
    // NoSuchFieldError is swallowed, that slot stays 0 and the later stores still run.
    try {
      $SwitchMap$com$mivorio$dev315366$app339857$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$mivorio$dev315366$app339857$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$mivorio$dev315366$app339857$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    // Preparing, Stopped, Playing and Paused map to 1 through 4 in that order, so Paused gives 4.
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
