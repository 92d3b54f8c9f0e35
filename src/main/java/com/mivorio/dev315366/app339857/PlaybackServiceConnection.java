/*
 * Binds the radio activity to AudioService and reconciles their playlists. On connect it stores
 * the service and refreshes the now-playing display. It then either adopts the service's playlist
 * or hands the activity's playlist to the service. A pending list refresh then plays the first
 * track.
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {

   final Radio57096 radio;


   PlaybackServiceConnection(Radio57096 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a ServiceBinder wrapping an AudioService, or these casts throw.
      this.radio.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.radio.serviceBound = true;
      Radio57096.access$3700();
      this.radio.updateNowPlaying();
      // The time blink starts only when the service is paused on this activity's playlist.
      if(this.radio.audioService != null && this.radio.isPlayingPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
         Radio57096.startTimeBlink(this.radio);
      }

      if(this.radio.playlist != null && this.radio.audioService != null) {
         Playlist servicePlaylist = this.radio.audioService.getPlaylist();
         // When the service playlist is null or empty, the activity's own playlist is given to the
         // service instead.
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            // Adopt the service's playlist when it holds the same content.
            if(this.radio.playlist.matches(servicePlaylist)) {
               this.radio.playlist = servicePlaylist;
               this.radio.audioService.syncPlaylist();
               this.radio.audioService.setAutoResume(Radio57096.autoResume());
               Radio57096.autoResume();
               PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            this.radio.audioService.setPlaylist(this.radio.playlist);
            this.radio.audioService.syncPlaylist();
            this.radio.audioService.setAutoResume(Radio57096.autoResume());
         }

         Radio57096.autoResume();
         // The pending flag is cleared right after the first track is played, so this happens once
         // per request.
         if(this.radio.pendingListRefresh) {
            Radio57096.playFirstTrack(this.radio);
            Radio57096.clearPendingRefresh(this.radio);
         }
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the bound flag is cleared; audioService keeps its last reference.
      this.radio.serviceBound = false;
   }
}
