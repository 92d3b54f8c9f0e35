/*
 * After AudioService binds, Radio57105 keeps the service, refreshes the now-playing view and
 * restarts the time blink if its own playlist is paused. It then reconciles playlists: an absent
 * or empty service playlist receives the station's, a matching one replaces the station's copy and
 * the adapter's, and any other leaves both unchanged. A pending sync then starts track 0.
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio57105 to the AudioService and reconciles the two playlists once connected.
 */
final class Radio57105AudioServiceConnection implements ServiceConnection {
	final Radio57105 radio;

	Radio57105AudioServiceConnection(Radio57105 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder binder) {
		this.radio.audioService = ((AudioService)((ServiceBinder)binder).getService());
		this.radio.serviceConnected = true;
		this.radio.updateNowPlayingUi();

		// The blink restarts only when the pause is on this station's playlist.
		if (this.radio.isPlayingThisPlaylist() && (this.radio.audioService.getState() == PlaybackState.Paused)) {
			this.radio.startTimeBlink();
		}

		// With no station playlist this returns early, so pendingPlaylistSync stays set.
		if (this.radio.playlist == null) {
			return;
		}

		Playlist servicePlaylist = this.radio.audioService.getPlaylist();

		if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
			this.radio.audioService.setPlaylist(this.radio.playlist);
			this.radio.audioService.syncPlaylist();
			this.radio.audioService.setAutoResume(false);
		}
		else if (this.radio.playlist.matches(servicePlaylist)) {
			// On a match the station adopts the service's own instance, and the adapter below is
			// pointed at it too.
			this.radio.playlist = servicePlaylist;
			this.radio.audioService.syncPlaylist();
			this.radio.audioService.setAutoResume(false);

			PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
			// getListAdapter can return null, and then only the station field changes.
			if (adapter != null) {
				adapter.setPlaylist(servicePlaylist);
			}
		}

		// pendingPlaylistSync is acted on only after the playlist hand-over above.
		if (this.radio.pendingPlaylistSync) {
			this.radio.playTrack(0);
			this.radio.pendingPlaylistSync = false;
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		this.radio.serviceConnected = false;
	}
}
