/*
 * Handles binding to the audio service: it stores the service, marks it bound and refreshes the
 * playback UI, starting the time blink if this playlist is paused. It then reconciles playlists,
 * handing the service ours when it has none or adopting its instance when they match. Last, it
 * plays the first track if a sync was pending.
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio57089PlaybackServiceConnection implements ServiceConnection {

	final Radio57089 radio;

	Radio57089PlaybackServiceConnection(Radio57089 radio) {
		this.radio = radio;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.serviceBound = true;
		Radio57089.updatePositionTimer();
		radio.refreshPlaybackUi();

		if (radio.audioService != null) {
			if (radio.isPlayingThisPlaylist()
					&& radio.audioService.getState() == PlaybackState.Paused) {
				Radio57089.startTimeBlink(radio);
			}

			if (radio.playlist != null && radio.audioService != null) {
				// If the service has no playlist, hand it ours; if its playlist
				// matches ours, adopt the service's playlist
				Playlist activePlaylist = radio.audioService.getPlaylist();
				if (activePlaylist == null || activePlaylist.size() == 0) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.syncPlaylist();
					radio.audioService.setAutoResume(Radio57089.autoResume());
				} else if (radio.playlist.matches(activePlaylist)) {
					// On a match, radio and its adapter switch to the service's own playlist
					// object so both share one instance; when the playlists differ, neither side
					// is changed.
					radio.playlist = activePlaylist;
					radio.audioService.syncPlaylist();
					radio.audioService.setAutoResume(Radio57089.autoResume());
					Radio57089.autoResume();
					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(activePlaylist);
					}
				}

				Radio57089.autoResume();
				// The pending flag is acted on only when radio has a playlist; playFirstTrack runs
				// before clearPendingRefresh.
				if (radio.needsSync) {
					Radio57089.playFirstTrack(radio);
					Radio57089.clearPendingRefresh(radio);
				}
			}
		}
	}

	public void onServiceDisconnected(ComponentName name) {
		// Only the bound flag is cleared; audioService keeps its last reference.
		radio.serviceBound = false;
	}
}
