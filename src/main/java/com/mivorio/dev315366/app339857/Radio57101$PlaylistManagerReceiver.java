/*
 * Applies playlist-manager broadcasts to the Radio57101 activity. A loaded or expanded broadcast
 * takes the manager's current playlist and reapplies the saved repeat mode and the activity's
 * playlist mode. It then syncs the playlist into the list and, when appropriate, the audio
 * service. Only the loaded path also saves the playlist and refreshes the now-playing display. A
 * not-loaded broadcast asks the activity to expand the playlist, which later returns here as
 * expanded. Expansion, and an ERROR_EXPANDING status, hide the refresh indicator.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57101$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio57101 activity;

    public Radio57101$PlaylistManagerReceiver(Radio57101 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Starts true and is cleared when there is no service or the service holds a different,
        // non-null playlist; only a true flag pushes the new playlist to the service.
        boolean isWorkingPlaylist = true;
        final String action = intent.getAction();
        if ("com.mivorio.dev315366.app339857.Radio57101.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Evaluated before activity.playlist is replaced below, so the check compares the
			// service against the playlist the list showed until now.
			if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)))) isWorkingPlaylist = false;
			// Both modes are read before the swap so the loaded playlist keeps the user's repeat
			// and shuffle choices; savedRepeatMode falls back to OFF.
			RepeatMode existingMode = Radio57101.savedRepeatMode(this.activity);
			PlaylistMode playMode = this.activity.getPlaylistMode();
			Playlist newPlaylist = Radio57101_PlaylistManager.getCurrentPlaylist();
			// A null current playlist leaves the screen and the service untouched.
			if (newPlaylist != null) {
				this.activity.playlist = newPlaylist;

				this.activity.playlist.setRepeatMode(existingMode);
				this.activity.playlist.setPlaylistMode(playMode);

				Radio57101.syncPlaylist(this.activity, this.activity.playlist);
				Radio57101.refreshListView(this.activity, this.activity.getListView());
				this.activity.savePlaylist();
				// When the flag is still true the service is non-null, because the flag is cleared
				// whenever audioService is null.
				if (isWorkingPlaylist) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.syncPlaylist();
				}
				Radio57101.access$3000();
				Radio57101.access$3700();
				this.activity.updateNowPlaying();
				// A paused playlist restarts the time blink here, because updateNowPlaying only
				// updates text and buttons and does not start it.
				if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
					Radio57101.startTimeBlink(this.activity);
				}
				Radio57101.autoResume();
			}
        } else if ("com.mivorio.dev315366.app339857.Radio57101.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// expandPlaylist builds a new playlist, sends the manager's EXPAND action and shows
			// the refresh indicator; success comes back as PLAYLIST_EXPANDED.
			this.activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app339857.Radio57101.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)))) isWorkingPlaylist = false;
			RepeatMode exitingMode = Radio57101.savedRepeatMode(this.activity);
			PlaylistMode playMode = this.activity.getPlaylistMode();
			Playlist newPlaylist = Radio57101_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				this.activity.playlist = newPlaylist;
				this.activity.playlist.setRepeatMode(exitingMode);
				this.activity.playlist.setPlaylistMode(playMode);
				Radio57101.syncPlaylist(this.activity, this.activity.playlist);
				Radio57101.refreshListView(this.activity, this.activity.getListView());
				if (isWorkingPlaylist) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.syncPlaylist();
				}
				Radio57101.autoResume();
			}
            // Runs even when no playlist came back, so the indicator stops after every expansion
            // broadcast.
            this.activity.hideRefreshIndicator();
        } else if ("com.mivorio.dev315366.app339857.Radio57101.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing to do once the playlist is saved
        } else if ("com.mivorio.dev315366.app339857.Radio57101.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String status = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws IllegalArgumentException if the status string names no
                // PlaylistStatus.
                final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                case ERROR_EXPANDING: {
                    this.activity.hideRefreshIndicator();
                    break;
                }
                default:
                    break;
                }
            }
        }
    }
}
