/*
 * Reacts to Radio57096_PlaylistManager broadcasts about loading, expanding, saving and errors. A
 * loaded or expanded playlist is read from the manager's static current playlist, given the saved
 * repeat and shuffle modes, installed in the activity and its list, and handed to the audio
 * service. A PLAYLIST_NOT_LOADED broadcast starts an expansion from resources instead. The refresh
 * spinner is hidden when an expansion finishes or reports ERROR_EXPANDING.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57096$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio57096 activity;

    public Radio57096$PlaylistManagerReceiver(Radio57096 radio) {
        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays true only when the service exists and either holds no playlist or holds one that
        // matches the activity's playlist.
        boolean updateService = true;
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339857.Radio57096.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Read this as: the service is missing, or it holds a non-matching playlist. The check
            // runs before the activity's playlist is replaced, so it compares against the old
            // playlist.
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                updateService = false;
            }
            // Modes come from preferences, and shuffle falls back to the old playlist, then the
            // service, then SEQUENTIAL. This reapplies the user's choices to the fresh Playlist
            // object.
            RepeatMode repeatMode = Radio57096.savedRepeatMode(this.activity);
            PlaylistMode shuffleMode = this.activity.currentShuffleMode();
            // The manager passes its result through its static current playlist, not through the
            // intent. A null result leaves the activity unchanged.
            Playlist playlist = Radio57096_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(shuffleMode);
                Radio57096.handOverPlaylist(this.activity, this.activity.playlist);
                Radio57096.refreshListView(this.activity, this.activity.getListView());
                // Only the loaded path saves again here; the expand request sent by expandPlaylist
                // already carries SAVE_AFTER_EXPANDING.
                this.activity.savePlaylist();
                // When this is true, the check above guarantees audioService is non-null.
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncPlaylist();
                }
                Radio57096.access$3000();
                Radio57096.access$3700();
                this.activity.updateNowPlaying();
                // If the service was left paused on this playlist, the blinking clock that marks a
                // pause starts again.
                if (this.activity.audioService != null && this.activity.isPlayingPlaylist()
                        && this.activity.audioService.getState() == PlaybackState.Paused) {
                    Radio57096.startTimeBlink(this.activity);
                }
                Radio57096.autoResume();
            }
        } else if ("com.mivorio.dev315366.app339857.Radio57096.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved playlist was loaded, so expandPlaylist sends an EXPAND request built from
            // the resource arrays.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app339857.Radio57096.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                updateService = false;
            }
            RepeatMode repeatMode = Radio57096.savedRepeatMode(this.activity);
            PlaylistMode shuffleMode = this.activity.currentShuffleMode();
            Playlist playlist = Radio57096_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(shuffleMode);
                Radio57096.handOverPlaylist(this.activity, this.activity.playlist);
                Radio57096.refreshListView(this.activity, this.activity.getListView());
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncPlaylist();
                }
                Radio57096.autoResume();
            }
            // Runs even when no playlist was produced, so the spinner shown by expandPlaylist does
            // not stay on screen.
            this.activity.hideRefreshProgress();
        } else if (!"com.mivorio.dev315366.app339857.Radio57096.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev315366.app339857.Radio57096.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS");
            if (status != null) {
                // STATUS must be the name of a PlaylistStatus constant, or valueOf throws. Only
                // ERROR_EXPANDING changes the screen, by ending the refresh spinner.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
