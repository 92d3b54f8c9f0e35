package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection callback for the audio playback service.
 * Binds to AudioService and synchronizes playlist and repeat-mode state
 * on connection.
 */
final class Radio57088PlaybackServiceConnection implements ServiceConnection {

	final Radio57088 radio;

	Radio57088PlaybackServiceConnection(Radio57088 radio) {
		this.radio = radio;
	}

	/**
	 * The binder must be a ServiceBinder, otherwise the cast throws. The timer and UI are
	 * refreshed before the playlists are reconciled.
	 */
	public void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder binder = (ServiceBinder) service;
		radio.audioService = (AudioService) binder.getService();
		radio.audioConnected = true;
		Radio57088.updatePositionTimer();
		radio.refreshPlaybackUi();

		if (radio.audioService != null) {
			// The paused UI is restored only when the service is paused on this screen's playlist.
			if (radio.isPlayingPlaylist()
					&& radio.audioService.getState() == PlaybackState.Paused) {
				Radio57088.startTimeBlink(radio);
			}

			if (radio.playlist != null && radio.audioService != null) {
				// If the service has no playlist, hand it ours; if its playlist
				// matches ours, adopt the service's playlist
				Playlist activePlaylist = radio.audioService.getPlaylist();
				if (activePlaylist == null || activePlaylist.size() == 0) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.syncPlaylist();
					// Auto-resume is set after syncPlaylist in both branches.
					radio.audioService.setAutoResume(Radio57088.autoResume());
				} else if (radio.playlist.matches(activePlaylist)) {
					radio.playlist = activePlaylist;
					radio.audioService.syncPlaylist();
					radio.audioService.setAutoResume(Radio57088.autoResume());
					Radio57088.autoResume();
					// The adapter is switched to the adopted playlist so the list matches what the
					// service holds.
					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(activePlaylist);
					}
				}

				Radio57088.autoResume();
				// A pending sync runs only after the playlists have been reconciled.
				if (radio.pendingSync) {
					Radio57088.playFirstTrack(radio);
					Radio57088.clearPendingRefresh(radio);
				}
			}
		}
	}

	/**
	 * Only the flag is cleared, and the audioService reference is kept.
	 */
	public void onServiceDisconnected(ComponentName name) {
		radio.audioConnected = false;
	}
}
