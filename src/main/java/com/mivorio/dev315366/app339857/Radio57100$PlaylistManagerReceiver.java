/*
 * Applies the playlist manager service's results to the Radio57100 activity. When a playlist has
 * been loaded or expanded, the receiver takes the manager's current playlist, applies the saved
 * repeat mode and the activity's playlist mode, passes it through syncServicePlaylist and rebinds
 * the list view. If the service's own playlist matched the one shown before, or the service had
 * none, it hands the list to the service again. A failed load falls back to an expand request. An
 * expand that ends, with a result or with ERROR_EXPANDING, hides the refresh spinner.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio57100 radio;

    public PlaylistManagerReceiver(Radio57100 enclosingActivity)
    {
        radio = enclosingActivity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.mivorio.dev315366.app339857.Radio57100.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // tracksMatched has three outcomes: no service gives false, a service without a
            // playlist gives true, and otherwise isSamePlaylist decides against the list shown
            // before this broadcast.
            boolean tracksMatched;
            if (radio.audioService == null)
            {
                tracksMatched = false;
            }
            else if (radio.audioService.getPlaylist() != null)
            {
                if (radio.audioService.getPlaylist().isSamePlaylist(radio.playlist))
                {
                    tracksMatched = true;
                }
                else
                {
                    tracksMatched = false;
                }
            }
            else
            {
                // A bound service with no playlist counts as matching, so it adopts the loaded
                // list below.
                tracksMatched = true;
            }
            
            // Repeat mode is read by name from the AudioActivity preferences that setRepeatMode
            // writes, with OFF as the default. valueOf throws on a stored name that no constant
            // matches.
            RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            PlaylistMode playlistMode = radio.getPlaylistMode();
            // The manager hands over its result through its static current-playlist slot. A null
            // result returns before any state changes, so the previous playlist stays in place.
            Playlist loadedPlaylist = Radio57100_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist == null)
                return;
            
            // radio.playlist is replaced before syncServicePlaylist runs. Its matches check reads
            // this field, so that check compares the service's list with the new one.
            radio.playlist = loadedPlaylist;
            radio.playlist.setRepeatMode(repeatMode);
            radio.playlist.setPlaylistMode(playlistMode);
            // syncServicePlaylist copies the service's current track and playback state onto the
            // new list when the lists are the same, then gives the list to the service.
            radio.syncServicePlaylist(radio.playlist);
            radio.updateListView(radio.getListView());
            // Writes the loaded list back through the manager, now with the modes set above.
            radio.savePlaylist();
            // tracksMatched is true only in branches where audioService was non-null, so the calls
            // below always reach a bound service.
            if (tracksMatched)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.syncPlaylist();
            }
            radio.updateNowPlaying();
            
            // A paused service should leave the time text blinking, so the ticker is started again
            // once the list has been reloaded.
            if (radio.audioService != null && radio.isPlayingThisPlaylist())
            {
                PlaybackState state = radio.audioService.getState();
                if (state == PlaybackState.Paused && radio.progressIndicator != null)
                    radio.progressIndicator.start();
            }
        }
        else if ("com.mivorio.dev315366.app339857.Radio57100.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // No saved list could be used, so the activity asks the manager to build one.
            // expandPlaylist sends the EXPAND action and shows the spinner.
            radio.expandPlaylist();
        }
        else if ("com.mivorio.dev315366.app339857.Radio57100.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // The branches are arranged differently from the loaded case but give the same
            // outcomes. No service gives false, a service without a playlist gives true, and
            // otherwise isSamePlaylist decides.
            boolean tracksMatched = false;
            if (radio.audioService != null && radio.audioService.getPlaylist() != null)
            {
                if (radio.audioService.getPlaylist().isSamePlaylist(radio.playlist))
                {
                    tracksMatched = true;
                }
            }
            else if (radio.audioService != null)
            {
                tracksMatched = true;
            }

            RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist expandedPlaylist = Radio57100_PlaylistManager.getCurrentPlaylist();
            // A null result skips the list update but still falls through to hide the spinner.
            // This branch does not call savePlaylist; the request from expandPlaylist already asks
            // for SAVE_AFTER_EXPANDING.
            if (expandedPlaylist != null)
            {
                radio.playlist = expandedPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.updateListView(radio.getListView());
                if (tracksMatched)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.syncPlaylist();
                }
            }

            // This runs whether or not a playlist came back, so the spinner started by
            // expandPlaylist stops either way.
            radio.hideRefreshProgress();
        }
        else if ("com.mivorio.dev315366.app339857.Radio57100.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
            
        }
        else if ("com.mivorio.dev315366.app339857.Radio57100.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // The status key has the PlaylistManager.extra prefix without Radio57100, unlike the
            // action names. Only ERROR_EXPANDING acts, by stopping the spinner. valueOf throws on
            // a status name no constant matches.
            String statusName = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS");
            if (statusName != null)
            {
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status)
                {
                case ERROR_EXPANDING:
                    radio.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }   
        }
    }
}
