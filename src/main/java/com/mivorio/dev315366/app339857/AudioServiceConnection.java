package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio service connection.
 */
final class AudioServiceConnection implements ServiceConnection
{
  final Radio57087 radio;

  AudioServiceConnection(Radio57087 radio)
  {
    this.radio = radio;
  }

  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    // Assumes the binder is a ServiceBinder. Any other binder type throws ClassCastException.
    radio.audioService = (AudioService)((ServiceBinder)service).getService();
    radio.serviceBound = true;

    Radio57087.access$3700();

    // Update UI from service
    radio.updatePlaybackUi();

    // When the service is already paused on this playlist, startTimeBlink runs after the UI refresh.
    if (radio.audioService != null &&
        radio.isServicePlayingPlaylist() &&
        radio.audioService.getState() == PlaybackState.Paused)
    {
      Radio57087.startTimeBlink(radio);
    }

    if (radio.playlist != null && radio.audioService != null)
    {
      Playlist sp = radio.audioService.getPlaylist();

      // An empty or missing service playlist means the service has nothing worth keeping, so the
      // activity's playlist is handed over instead.
      if (sp != null && sp.size() != 0)
      {
        // Check whether the service holds the loaded playlist.
        if (radio.playlist.matches(sp))
        {
          // It does; share the service's instance.
          radio.playlist = sp;

          radio.audioService.syncPlaylist();
          radio.audioService.setAutoResume(Radio57087.autoResume());

          Radio57087.autoResume();
          PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();

          if (adapter != null)
          {
            adapter.setPlaylist(sp);
          }
        }
      }
      else
      {
        // Hand the loaded playlist to the service
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.syncPlaylist();
        radio.audioService.setAutoResume(Radio57087.autoResume());
      }

      Radio57087.autoResume();
      // Pending sync work runs only after both playlists have been reconciled above.
      if (radio.playlistSyncPending)
      {
        Radio57087.playFirstTrack(radio);
        Radio57087.clearPendingRefresh(radio);
      }
    }
  }

  public final void onServiceDisconnected(ComponentName name)
  {
    // Only the bound flag is cleared. audioService still holds the old reference.
    radio.serviceBound = false;
  }
}
