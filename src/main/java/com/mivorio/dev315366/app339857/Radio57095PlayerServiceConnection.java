/*
 * When the player service binds, stores it on Radio57095, refreshes the playback display and
 * reconciles playlists. A non-empty service playlist is adopted only if it matches. A null or
 * empty one receives the screen's playlist, and either way the service syncs with auto-resume off.
 * A first-track play requested before binding then runs. Disconnecting only clears serviceBound;
 * audioService keeps its last value.
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio57095PlayerServiceConnection implements ServiceConnection {

   final Radio57095 radio;


   Radio57095PlayerServiceConnection(Radio57095 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a ServiceBinder; any other type throws ClassCastException here.
      this.radio.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.radio.serviceBound = true;
      this.radio.updatePlaybackUi();
      // Paused playback of this playlist blinks the elapsed time.
      if(this.radio.isServicePlayingPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
         this.radio.positionTicker.start();
      }

      if(this.radio.playlist != null) {
         Playlist servicePlaylist = this.radio.audioService.getPlaylist();
         // A service playlist with entries is adopted when it matches; a null or empty one is
         // replaced by this screen's playlist.
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            if(this.radio.playlist.matches(servicePlaylist)) {
               // Sharing the service's instance keeps screen, adapter and service on one Playlist;
               // a non-matching playlist leaves everything as it was.
               this.radio.playlist = servicePlaylist;
               this.radio.audioService.syncPlaylist();
               this.radio.audioService.setAutoResume(false);
               PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            this.radio.audioService.setPlaylist(this.radio.playlist);
            this.radio.audioService.syncPlaylist();
            this.radio.audioService.setAutoResume(false);
         }

         // A sync requested before binding runs once now.
         if(this.radio.needsServiceSync) {
            Radio57095.playFirstTrack(this.radio);
            this.radio.needsServiceSync = false;
         }
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.radio.serviceBound = false;
   }
}
