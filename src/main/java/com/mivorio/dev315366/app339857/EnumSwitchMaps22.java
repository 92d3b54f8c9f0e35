/*
 * Holds three int tables indexed by enum ordinal, filled once in the static initializer. They map
 * PlaylistStatus, PlaybackState and RepeatMode constants to small case numbers starting at 1.
 */
package com.mivorio.dev315366.app339857;

// Ordinal lookup tables for switch statements over these enums.
final class EnumSwitchMaps22 {

   /**
    * Each table is sized by values().length, so every constant has a slot. Slots that are never
    * assigned stay 0, a value no mapping uses, which marks that constant as unmapped.
    */
   static final int[] metadataOrderMap = new int[PlaylistStatus.values().length];
   static final int[] playbackStateMap;
   static final int[] repeatModeMap;


   static {
      try {
         // Each assignment sits in its own try block. A missing constant raises NoSuchFieldError,
         // which is swallowed, leaving only that slot at 0 while the other slots are still filled.
         metadataOrderMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         metadataOrderMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         metadataOrderMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }

      // For example, the slot at PlaybackState.Paused's ordinal ends up holding 4.
      playbackStateMap = new int[PlaybackState.values().length];

      try {
         playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
         ;
      }

      repeatModeMap = new int[RepeatMode.values().length];

      try {
         repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }

   }
}
