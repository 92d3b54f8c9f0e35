/*
 * Applies the playlist manager's results to the radio activity. A loaded or expanded playlist is
 * taken from the manager's static current playlist and gets the repeat mode from preferences and
 * the activity's shuffle mode. It is then handed to the service and shown in the list. NOT_LOADED
 * starts an expansion from resources instead. An expansion result, or an ERROR with status
 * ERROR_EXPANDING, hides the refresh spinner. Only the load path saves the playlist and refreshes
 * the playback views.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57091$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio57091 activity;

    public Radio57091$PlaylistManagerReceiver(Radio57091 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Radio57091 activity = this.activity;
        if("com.mivorio.dev315366.app339857.Radio57091.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // isPlaying is decided before the activity's playlist is replaced, so it compares the
            // service's playlist with the old one. A service with no playlist counts as playing
            // this list.
            boolean isPlaying = false;
            if(activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
                isPlaying = true;
            }

            // The new playlist gets the saved repeat mode and the activity's shuffle mode.
            RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            PlaylistMode mode = activity.currentShuffleMode();
            Playlist playlist = Radio57091_PlaylistManager.getCurrentPlaylist();
            // A null manager playlist leaves the activity's playlist and views untouched.
            if(playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(mode);
                // The new playlist gets its modes and the service's current track before the
                // adapter shows it and before savePlaylist hands it back to the manager for
                // writing.
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.savePlaylist();
                if(isPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                activity.refreshPlaybackUi();
                // Mirrors the audio receiver's Paused branch for a service that was already paused
                // on this playlist.
                if(activity.audioService != null && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startProgressTicker();
                }
            }
        } else if("com.mivorio.dev315366.app339857.Radio57091.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// The activity asks the manager to expand the playlist from resources; that answer
        	// arrives here as PLAYLIST_EXPANDED.
        	activity.expandPlaylist();
        } else if("com.mivorio.dev315366.app339857.Radio57091.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean isPlaying = false;
            if(activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
                isPlaying = true;
            }

            RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            PlaylistMode mode = activity.currentShuffleMode();
            Playlist playlist = Radio57091_PlaylistManager.getCurrentPlaylist();
            if(playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(mode);
                activity.syncServicePlaylist(activity.playlist);
                // savePlaylist is not called on this path, because the expand request already sets
                // SAVE_AFTER_EXPANDING.
                activity.refreshList(activity.getListView());
                if(isPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
            }
            // The spinner started by expandPlaylist is hidden even when the manager returned no
            // playlist.
            activity.hideActionProgress();

        } else if(!"com.mivorio.dev315366.app339857.Radio57091.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev315366.app339857.Radio57091.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only ERROR reaches this branch, and PLAYLIST_SAVED is ignored. The STATUS extra
            // names a PlaylistStatus, and valueOf throws for any other string.
            String message = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS");
            if(message != null) {
                switch(PlaylistStatus.valueOf(message)) {
                    // Only a failed expansion hides the spinner; other statuses leave the views as
                    // they are.
                    case ERROR_EXPANDING: {
                        activity.hideActionProgress();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
