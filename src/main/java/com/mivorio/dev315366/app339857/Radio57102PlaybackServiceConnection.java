/*
 * Handles the playback service binding. On connect it stores the service, marks it bound and
 * refreshes the now-playing display, then starts the time blink when this playlist is paused. It
 * then reconciles the radio's playlist with the service's, and, if needsPlaylistSync is set, plays
 * the first track and clears the pending refresh. Disconnect only clears serviceBound.
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio57102PlaybackServiceConnection implements ServiceConnection {
  final Radio57102 radio;

  Radio57102PlaybackServiceConnection(Radio57102 radio) {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName componentName, IBinder binder)
  {
    this.radio.audioService = ((AudioService)((ServiceBinder)binder).getService());
    this.radio.serviceBound = true;
    Radio57102.access$3700();
    this.radio.updateNowPlaying();

    if ((this.radio.audioService != null) && (this.radio.isPlayingThisPlaylist()) && (this.radio.audioService.getState() == PlaybackState.Paused))
    {
      Radio57102.startTimeBlink(this.radio);
    }

    if ((this.radio.playlist == null) || (this.radio.audioService == null)) {
      return;
    }

    Playlist servicePlaylist = this.radio.audioService.getPlaylist();

    // An empty or missing service playlist takes over the radio's, e.g. a service holding zero
    // tracks gets this radio's list.
    if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
      this.radio.audioService.setPlaylist(this.radio.playlist);
      this.radio.audioService.syncPlaylist();
      this.radio.audioService.setAutoResume(Radio57102.autoResume());
    }
    else if (this.radio.playlist.matches(servicePlaylist)) {
      // On a match the radio and its adapter switch to the service's Playlist object, so both read
      // the same instance.
      this.radio.playlist = servicePlaylist;
      this.radio.audioService.syncPlaylist();
      this.radio.audioService.setAutoResume(Radio57102.autoResume());
      Radio57102.autoResume();

      PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();

      if (adapter != null) {
        adapter.setPlaylist(servicePlaylist);
      }
    }

    Radio57102.autoResume();

    // Checked even when the playlists differ and neither branch above ran.
    if (this.radio.needsPlaylistSync) {
      Radio57102.playFirstTrack(this.radio);

      Radio57102.clearPendingRefresh(this.radio);
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentName) {
    this.radio.serviceBound = false;
  }
}
