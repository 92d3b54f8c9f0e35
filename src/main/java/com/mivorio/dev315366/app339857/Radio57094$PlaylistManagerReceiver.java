/*
 * Receives Radio57094_PlaylistManager broadcasts and installs the loaded or expanded playlist in
 * the activity. The new Playlist is taken from the manager's static current-playlist slot and
 * given the activity's repeat and shuffle modes. It is then matched to the service's track
 * position and shown in the list. It is also handed to the audio service when that service had no
 * playlist or the same one. A not-loaded result starts an expansion, and expansion results or
 * expansion errors hide the refresh spinner.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57094$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio57094 radio;

	public Radio57094$PlaylistManagerReceiver(Radio57094 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean resumePlayback = false;
		PlaylistStatus status = null;

		if ("com.mivorio.dev315366.app339857.Radio57094.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before radio.playlist is replaced, so the comparison is against the
			// playlist the activity showed until now.
			resumePlayback = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
			// Read before the swap because getPlaylistMode falls back to radio.playlist when no
			// mode is saved.
			RepeatMode repeatMode = radio.getRepeatMode();
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist loadedPlaylist = Radio57094_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				radio.playlist = loadedPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.restorePlaylistState(radio.playlist);
				radio.updateListView(radio.getListView());
				// Only the load path saves again here; the expand request already carries
				// SAVE_AFTER_EXPANDING.
				radio.savePlaylist();
				if (resumePlayback) {
					// Hand the loaded playlist to the audio service.
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.syncPlaylist();
				}
				radio.updateNowPlaying();
				// A paused track of this playlist restarts the ticker, which otherwise only starts
				// on a Paused broadcast.
				if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
					radio.startProgressTicker();
				}
			}
		}
		else if ("com.mivorio.dev315366.app339857.Radio57094.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			radio.expandPlaylist();
		}
		else if ("com.mivorio.dev315366.app339857.Radio57094.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			resumePlayback = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
			RepeatMode repeatMode = radio.getRepeatMode();
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist expandedPlaylist = Radio57094_PlaylistManager.getCurrentPlaylist();
			if (expandedPlaylist != null) {
				radio.playlist = expandedPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.restorePlaylistState(radio.playlist);
				radio.updateListView(radio.getListView());
				if (resumePlayback) {
					// Hand the expanded playlist to the audio service.
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.syncPlaylist();
				}
			}
			// Hidden even when no playlist came back.
			radio.hideRefreshProgress();
		}
		else if ("com.mivorio.dev315366.app339857.Radio57094.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Ignore.
		}
		else if ("com.mivorio.dev315366.app339857.Radio57094.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws IllegalArgumentException if STATUS names no PlaylistStatus
				// constant.
				status = PlaylistStatus.valueOf(statusString);
			}
			if (status != null) {
				switch (status) {
					// Only an expansion error clears the spinner; other statuses are ignored.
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
