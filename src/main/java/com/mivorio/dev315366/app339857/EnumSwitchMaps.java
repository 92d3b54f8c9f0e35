/*
 * Holds lookup tables that turn the ordinals of three enums into small case numbers for switches.
 * Each table is sized to its enum's values() and filled once when the class loads. Every
 * assignment sits in its own try block that swallows NoSuchFieldError. A constant missing from the
 * enum at run time therefore leaves its slot at 0 instead of failing class initialization, and the
 * other entries are still set.
 */
package com.mivorio.dev315366.app339857;

final class EnumSwitchMaps
{
  /**
   * Maps each PlaylistStatus ordinal to a case number (1 to 3). Ordinals never assigned stay 0, and
   * 0 matches no case, so those values take the default branch.
   */
  static final int[] $SwitchMap$com$mivorio$dev315366$app339857$PlaylistStatus = new int[PlaylistStatus.values().length];
  /**
   * Maps PlaybackState ordinals as Preparing 1, Stopped 2, Playing 3, Paused 4. It is assigned in
   * the static block rather than here.
   */
  static final int[] $SwitchMap$com$mivorio$dev315366$app339857$PlaybackState;
  /**
   * Maps RepeatMode ordinals as OFF 1, ONE_TRACK 2, ALL_TRACKS 3. Any other constant stays 0.
   */
  static final int[] $SwitchMap$com$mivorio$dev315366$app339857$RepeatMode;

  static
  {
    try
    {
      $SwitchMap$com$mivorio$dev315366$app339857$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev315366$app339857$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev315366$app339857$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }

    // Allocated before its try blocks, so the array exists at full length even if every assignment
    // is skipped.
    $SwitchMap$com$mivorio$dev315366$app339857$PlaybackState = new int[PlaybackState.values().length];
    try
    {
      $SwitchMap$com$mivorio$dev315366$app339857$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev315366$app339857$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev315366$app339857$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev315366$app339857$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError e)
    {
    }

    $SwitchMap$com$mivorio$dev315366$app339857$RepeatMode = new int[RepeatMode.values().length];
    try
    {
      $SwitchMap$com$mivorio$dev315366$app339857$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev315366$app339857$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev315366$app339857$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
  }
}
