/*
 * Reacts to the playlist manager service's results for the activity. A loaded or expanded playlist
 * becomes the activity's playlist, takes the saved repeat mode and the current playlist mode, is
 * matched to the audio service's current track, is pushed to the service, and is then shown in a
 * redrawn list. A failed load starts an expansion instead. The expanded result and an expansion
 * error both end the refresh spinner. The playlist itself arrives through the manager's static
 * current playlist, not through the intent.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57090$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio57090 activity;
    
    public Radio57090$PlaylistManagerReceiver(Radio57090 radio) {
        super();
        activity = radio;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev315366.app339857.Radio57090.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced. It is true when the service has no
            // playlist or is playing the one the activity showed until now, and only then is the
            // new playlist pushed again below. It stays false when no service is bound.
            boolean serviceLoading = false;
            
            if (activity.audioService != null) {
                Playlist servicePlaylist = activity.audioService.getPlaylist();
                serviceLoading = (servicePlaylist == null || servicePlaylist.isSamePlaylist(activity.playlist));
            }
            
            // The repeat mode comes from the same preferences file and key that the activity's
            // setRepeatMode writes, defaulting to OFF; a stored name that is not a RepeatMode
            // constant makes valueOf throw.
            RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist currentPlaylist = Radio57090_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                
                // Runs before the list refresh so the new playlist already carries the service's
                // current index and playback state when its rows are drawn.
                activity.syncServicePlaylist(activity.playlist);
                
                activity.refreshList(activity.getListView());
                // Saves the loaded playlist back to the manager's JSON file, with the repeat and
                // playlist modes just applied.
                activity.savePlaylist();
                if (serviceLoading) {
                    // audioService cannot be null here, because serviceLoading can only become
                    // true inside the null check above.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();                            
                }
                
                // Update the playback UI
                activity.updatePlaybackUi();
                
                // Restart the position ticker while playback is paused
                if (activity.audioService != null) {
                    // The ticker is only restarted when the service is paused on this screen's own
                    // playlist, matching the Paused handling in the playback receiver.
                    if (activity.isPlayingOwnPlaylist()) {
                        if (activity.audioService.getState() == PlaybackState.Paused) {
                            if (activity.positionTimer != null)
                                activity.positionTimer.start();
                        }
                    }
                }
            }
        }
        else if ("com.mivorio.dev315366.app339857.Radio57090.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When no saved playlist could be loaded, the activity rebuilds it from its resource
            // arrays; that request answers later with PLAYLIST_EXPANDED or an ERROR status.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev315366.app339857.Radio57090.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same hand-over as PLAYLIST_LOADED, except that the result is not saved here.
            boolean serviceLoading = false;
            
            if (activity.audioService != null) {
                Playlist servicePlaylist = activity.audioService.getPlaylist();
                serviceLoading = (servicePlaylist == null || servicePlaylist.isSamePlaylist(activity.playlist));
            }
            
            RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist expandedPlaylist = Radio57090_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                
                activity.syncServicePlaylist(activity.playlist);
                
                // The list must show the expanded playlist before the spinner is hidden at the end
                // of this branch.
                activity.refreshList(activity.getListView());
            
                // Note: The playlist has to be refreshed before stopping the refresh progress
            
                if (serviceLoading) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();                            
                }
            }
            // Runs whether or not the manager's current playlist was present, so a failed
            // expansion still ends the spinner.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev315366.app339857.Radio57090.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only ERROR_EXPANDING ends the spinner; other statuses are left without effect. A
            // STATUS value that is not a PlaylistStatus name makes valueOf throw.
            String value = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS");
            if (value != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(value);

                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
