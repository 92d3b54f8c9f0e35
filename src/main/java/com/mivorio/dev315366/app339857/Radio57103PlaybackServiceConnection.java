/*
 * Handles the playback service binding for Radio57103. On connect it stores the service, marks it
 * bound and refreshes the playback UI, then starts the time blink if this playlist is paused. It
 * reconciles playlists, and if startupPending is set it plays the first track and clears the
 * pending refresh. Disconnect only clears serviceBound.
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio57103PlaybackServiceConnection implements ServiceConnection {
  final Radio57103 radio;

  Radio57103PlaybackServiceConnection(Radio57103 radio) {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName componentName, IBinder binder)
  {
    this.radio.audioService = ((AudioService)((ServiceBinder)binder).getService());
    this.radio.serviceBound = true;
    Radio57103.access$3700();

    this.radio.updatePlaybackUi();

    if ((this.radio.audioService != null) && (this.radio.isPlayingThisPlaylist()) && (this.radio.audioService.getState() == PlaybackState.Paused))
    {
      Radio57103.startTimeBlink(this.radio);
    }

    if ((this.radio.playlist == null) || (this.radio.audioService == null)) {
      return;
    }

    Playlist servicePlaylist = this.radio.audioService.getPlaylist();

    // A service playlist that is null or has zero items takes this radio's playlist.
    if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
      this.radio.audioService.setPlaylist(this.radio.playlist);
      this.radio.audioService.syncPlaylist();
      this.radio.audioService.setAutoResume(Radio57103.autoResume());
    }
    else if (this.radio.playlist.matches(servicePlaylist)) {
      // On a match the radio and its adapter adopt the service's Playlist object, so all three
      // share one instance.
      this.radio.playlist = servicePlaylist;
      this.radio.audioService.syncPlaylist();
      this.radio.audioService.setAutoResume(Radio57103.autoResume());
      Radio57103.autoResume();

      PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();

      if (adapter != null) {
        adapter.setPlaylist(servicePlaylist);
      }
    }

    Radio57103.autoResume();

    // Checked even when the playlists differ and neither branch above ran.
    if (this.radio.startupPending) {
      Radio57103.playFirstTrack(this.radio);

      Radio57103.clearPendingRefresh(this.radio);
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentName)
  {
    this.radio.serviceBound = false;
  }
}
