/*
 * Keeps a second, identical set of ordinal-to-case tables for PlaylistStatus, PlaybackState and
 * RepeatMode, built once when the class loads. Each entry is written inside its own try block that
 * ignores NoSuchFieldError. An enum constant absent at run time therefore leaves a zero slot
 * rather than stopping initialization. Because ordinal() is read at load time, reordering an
 * enum's constants keeps each case number tied to the same constant.
 */
package com.mivorio.dev315366.app339857;

final class PlaybackSwitchMaps
{
  /**
   * Same mapping as EnumSwitchMaps: PlaylistStatus, PlaybackState and RepeatMode ordinals to case
   * numbers 1 and up. Unmapped ordinals stay 0 and take the default branch.
   */
  static final int[] $SwitchMap$com$mivorio$dev315366$app339857$PlaylistStatus = new int[PlaylistStatus.values().length];
  /**
   * PlaybackState table with Preparing 1, Stopped 2, Playing 3, Paused 4. It is sized to
   * PlaybackState.values() in the static block.
   */
  static final int[] $SwitchMap$com$mivorio$dev315366$app339857$PlaybackState;
  /**
   * RepeatMode table with OFF 1, ONE_TRACK 2, ALL_TRACKS 3. Any constant beyond these three stays
   * 0.
   */
  static final int[] $SwitchMap$com$mivorio$dev315366$app339857$RepeatMode;

  static
  {
    try
    {
      $SwitchMap$com$mivorio$dev315366$app339857$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError e1)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev315366$app339857$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError e1)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev315366$app339857$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError e1)
    {
    }

    $SwitchMap$com$mivorio$dev315366$app339857$PlaybackState = new int[PlaybackState.values().length];

    try
    {
      $SwitchMap$com$mivorio$dev315366$app339857$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError e1)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev315366$app339857$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError e1)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev315366$app339857$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError e1)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev315366$app339857$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError e1)
    {
    }

    // Sized before the assignments, so an array of the right length exists even if every entry is
    // skipped.
    $SwitchMap$com$mivorio$dev315366$app339857$RepeatMode = new int[RepeatMode.values().length];

    try
    {
      $SwitchMap$com$mivorio$dev315366$app339857$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError e1)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev315366$app339857$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError e1)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev315366$app339857$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError e1)
    {
    }
  }
}
