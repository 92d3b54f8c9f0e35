/*
 * Connects the activity to the playback service and, on connect, brings the two into agreement. It
 * stores the service, sets serviceBound, refreshes seek state and the playback UI, and starts the
 * time blink when this playlist is paused. It then adopts the service's playlist when it matches
 * the activity's, or gives the activity's playlist to a service that has none. It plays the first
 * track when pendingSync is set.
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio57091PlaybackConnection implements ServiceConnection {

	final Radio57091 radio;

	Radio57091PlaybackConnection(final Radio57091 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
		this.radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
		this.radio.serviceBound = true;
		Radio57091.refreshSeekState();
		this.radio.refreshPlaybackUi();
		if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
			Radio57091.startTimeBlink(this.radio);
		}
		if (this.radio.playlist != null && this.radio.audioService != null) {
			final Playlist servicePlaylist = this.radio.audioService.getPlaylist();
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				// Adopt the service's playlist when it holds the same content
				if (this.radio.playlist.matches(servicePlaylist)) {
					this.radio.playlist = servicePlaylist;
					this.radio.audioService.syncPlaylist();
					final AudioService service = this.radio.audioService;
					service.setAutoResume(Radio57091.autoResume());
					Radio57091.autoResume();
					final PlaylistAdapter listAdapter = (PlaylistAdapter) this.radio.getListAdapter();
					if (listAdapter != null) {
						listAdapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				// A null or empty service playlist is replaced by the activity's own, which is
				// then synced.
				this.radio.audioService.setPlaylist(this.radio.playlist);
				this.radio.audioService.syncPlaylist();
				final AudioService service = this.radio.audioService;
				service.setAutoResume(Radio57091.autoResume());
			}
			Radio57091.autoResume();
			if (this.radio.pendingSync) {
				Radio57091.playFirstTrack(this.radio);
				Radio57091.clearPendingRefresh(this.radio);
			}
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName componentName) {
		this.radio.serviceBound = false;
	}
}
