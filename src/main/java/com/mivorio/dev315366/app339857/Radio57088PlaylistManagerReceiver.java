/*
 * Installs playlists that Radio57088_PlaylistManager has loaded or expanded into Radio57088 and
 * reacts to its other replies. A load failure starts an expansion from resources, an expansion
 * error hides the spinner, and a save changes nothing.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57088PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio57088 radio;

	public Radio57088PlaylistManagerReceiver(Radio57088 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app339857.Radio57088.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Computed before radio.playlist is replaced: true when the service is bound and
			// either has no playlist or holds the one about to be replaced.
			boolean activePlaylist = radio.audioService != null
					&& (radio.audioService.getPlaylist() == null || radio.audioService
							.getPlaylist().isSamePlaylist(radio.playlist));
			RepeatMode mode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
			PlaylistMode shuffle = radio.currentPlaylistMode();
			Playlist playlist = Radio57088_PlaylistManager
					.getCurrentPlaylist();

			if (playlist != null) {
				// The stored repeat and shuffle choices are applied before syncServicePlaylist,
				// whose matches check therefore compares the service playlist with this new one. A
				// loaded playlist is saved again at once, and the time blinks if the service is
				// paused on it.
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(mode);
				radio.playlist.setPlaylistMode(shuffle);
				radio.syncServicePlaylist(radio.playlist);
				radio.refreshList(radio.getListView());
				radio.savePlaylist();

				if (activePlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.syncPlaylist();
				}

				radio.refreshPlaybackUi();

				if (radio.audioService != null
						&& radio.isPlayingPlaylist()) {
					if (radio.audioService.getState() == PlaybackState.Paused) {
						radio.blinkTimeDisplay();
					}
				}
			}
		} else if ("com.mivorio.dev315366.app339857.Radio57088.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			radio.expandPlaylist();
		} else if ("com.mivorio.dev315366.app339857.Radio57088.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		} else if ("com.mivorio.dev315366.app339857.Radio57088.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean activePlaylist = radio.audioService != null
					&& (radio.audioService.getPlaylist() == null || radio.audioService
							.getPlaylist().isSamePlaylist(radio.playlist));
			RepeatMode mode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
			PlaylistMode shuffle = radio.currentPlaylistMode();

			Playlist playlist = Radio57088_PlaylistManager
					.getCurrentPlaylist();
			if (playlist != null) {
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(mode);
				radio.playlist.setPlaylistMode(shuffle);
				radio.syncServicePlaylist(radio.playlist);
				radio.refreshList(radio.getListView());
				if (activePlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.syncPlaylist();
				}
			}
			// The spinner is hidden even when no playlist was published.
			radio.hideRefreshProgress();
		} else if ("com.mivorio.dev315366.app339857.Radio57088.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String stateText = intent
					.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS");
			if (stateText != null) {
				PlaylistStatus state = PlaylistStatus
						.valueOf(stateText);
				switch (state) {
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
