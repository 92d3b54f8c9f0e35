package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity. LOADED and EXPANDED install the manager's
 * playlist with the saved repeat mode and the activity's playlist mode, then align it with what
 * the service is playing.
 */
public class Radio57093$PlaylistManagerReceiver extends BroadcastReceiver
{
  public Radio57093$PlaylistManagerReceiver
  (
    final Radio57093 activity
  )
  {
    super();

    this.activity = activity;
  }

  @Override
  public void onReceive
  (
    Context context,
    Intent intent
  )
  {
    String action = intent.getAction();

    if ("com.mivorio.dev315366.app339857.Radio57093.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // Only hand the loaded playlist to the music service if the service
      // is pointed at no playlist or at this one.

      boolean playNow = ((activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))));
      RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
      PlaylistMode playlistMode = activity.getPlaylistMode();

      // Null means nothing was handed over, and the activity keeps its playlist.
      Playlist loaded = Radio57093_PlaylistManager.getCurrentPlaylist();

      if (loaded != null)
      {
        activity.playlist = loaded;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(playlistMode);

        if ((activity.audioService != null) && (loaded != null))
        {
          boolean sameTracks = true;
          Playlist oldPlaylist = activity.audioService.getPlaylist();

          if (oldPlaylist != null)
          {
            // When the service's playlist does not match but has the loaded one's id, the loaded
            // copy takes over the service's current track.
            if (!oldPlaylist.matches((Object)activity.playlist))
            {
              sameTracks = oldPlaylist.isSamePlaylist(loaded);

              if (sameTracks)
              {
                // Move the loaded playlist to the track the service is on.

                int oldIndex = oldPlaylist.getCurrentIndex();
                int newIndex = oldIndex;

                // The service's current item is looked up by item, then by uri. An index that is
                // still invalid leaves the loaded index unchanged.
                if ((oldIndex == -1) || (!AudioItem.isSameItem(oldPlaylist.getItem(oldIndex), activity.audioService.getCurrentItem())))
                {
                  // Could not get old track or old track didn't match.
                  // Try getting the track from the music service and see
                  // where it lies in the new playlist.

                  AudioItem newTrack = activity.audioService.getCurrentItem();
                  newIndex = -1;

                  if (newTrack != null)
                  {
                    newIndex = loaded.indexOf(newTrack);

                    if (newIndex == -1)
                    {
                      newIndex = loaded.indexOfUri(newTrack.getUri());
                    }
                  }
                }

                if (loaded.isValidIndex(newIndex))
                {
                  loaded.setCurrentIndex(newIndex);
                }
              }
            }

            // The playback state is copied only when the tracks are the same.
            if (sameTracks)
            {
              loaded.setPlaybackState(activity.audioService.getState());
            }
          }

          // A service playlist with other tracks is left as it is.
          if (sameTracks)
          {
            activity.audioService.setPlaylist(loaded);
            activity.audioService.syncPlaylist();
          }
        }

        activity.refreshList(activity.getListView());
        // The freshly loaded playlist is written back to JSON.
        activity.savePlaylist();

        // playNow was computed against the activity's playlist before it was replaced.
        if (playNow)
        {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.syncPlaylist();
        }

        activity.updateNowPlaying();

        // A paused service restarts the timer after the reload.
        if ((activity.audioService != null) &&
            (activity.isPlayingThisPlaylist()) &&
            (activity.audioService.getState() == PlaybackState.Paused))
        {
          if (activity.playbackTimer != null)
          {
            activity.playbackTimer.start();
          }
        }
      }
    }
    else if ("com.mivorio.dev315366.app339857.Radio57093.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      // Before expanding we first try to load up a previous, saved
      // playlist.  If we don't find one, then we have to do the expanding.

      activity.expandPlaylist();
    }
    else if ("com.mivorio.dev315366.app339857.Radio57093.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      // See notes under PLAYLIST_LOADED above.

      boolean playNow = ((activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))));
      RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
      PlaylistMode playlistMode = activity.getPlaylistMode();

      Playlist loaded = Radio57093_PlaylistManager.getCurrentPlaylist();

      if (loaded != null)
      {
        activity.playlist = loaded;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(playlistMode);

        if ((activity.audioService != null) && (loaded != null))
        {
          boolean sameTracks = true;
          Playlist oldPlaylist = activity.audioService.getPlaylist();

          if (oldPlaylist != null)
          {
            if (!oldPlaylist.matches((Object)activity.playlist))
            {
              sameTracks = oldPlaylist.isSamePlaylist(loaded);

              if (sameTracks)
              {
                // Move the loaded playlist to the track the service is on.

                int oldIndex = oldPlaylist.getCurrentIndex();
                int newIndex = oldIndex;

                if ((oldIndex == -1) || (!AudioItem.isSameItem(oldPlaylist.getItem(oldIndex), activity.audioService.getCurrentItem())))
                {
                  // Could not get old track or old track didn't match.
                  // Try getting the track from the music service and see
                  // where it lies in the new playlist.

                  AudioItem newTrack = activity.audioService.getCurrentItem();
                  newIndex = -1;

                  if (newTrack != null)
                  {
                    newIndex = loaded.indexOf(newTrack);

                    if (newIndex == -1)
                    {
                      newIndex = loaded.indexOfUri(newTrack.getUri());
                    }
                  }
                }

                if (loaded.isValidIndex(newIndex))
                {
                  loaded.setCurrentIndex(newIndex);
                }
              }
            }

            if (sameTracks)
            {
              loaded.setPlaybackState(activity.audioService.getState());
            }
          }

          // A service playlist with other tracks is left as it is.
          if (sameTracks)
          {
            activity.audioService.setPlaylist(loaded);
            activity.audioService.syncPlaylist();
          }
        }

        // No save here; expandPlaylist asked the manager to save after expanding.
        activity.refreshList(activity.getListView());

        if (playNow)
        {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.syncPlaylist();
        }
      }

      // The spinner is hidden even when nothing was handed over.
      activity.hideRefreshProgress();
    }
    else if ("com.mivorio.dev315366.app339857.Radio57093.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
    {
    }
    else if ("com.mivorio.dev315366.app339857.Radio57093.PlaylistManager.broadcast.ERROR".equals(action))
    {
      String statusStr = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS");

      if (statusStr != null)
      {
        // valueOf throws on an unknown status. Only ERROR_EXPANDING hides the spinner.
        PlaylistStatus status = PlaylistStatus.valueOf(statusStr);

        switch (status)
        {
          case ERROR_EXPANDING:
            activity.hideRefreshProgress();
            break;

          default:
            break;
        }
      }
    }
  }

  final Radio57093 activity;
}
