/*
 * Connects the activity to the playback service and, on connect, brings the two into agreement. It
 * stores the service, sets serviceConnected, refreshes seek state and now-playing display, and
 * starts the time blink when this playlist is paused. It then adopts the service's playlist when
 * it matches the activity's, or gives the activity's playlist to a service that has none. It plays
 * the first track when needsPlaylistSync is set.
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio57092PlaybackConnection implements ServiceConnection {

	final Radio57092 radio;

	Radio57092PlaybackConnection(final Radio57092 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
		this.radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
		this.radio.serviceConnected = true;
		Radio57092.refreshSeekState();
		this.radio.updateNowPlaying();
		if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
			Radio57092.startTimeBlink(this.radio);
		}
		if (this.radio.playlist != null && this.radio.audioService != null) {
			final Playlist servicePlaylist = this.radio.audioService.getPlaylist();
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				// Adopt the service's playlist when it holds the same content
				if (this.radio.playlist.matches(servicePlaylist)) {
					this.radio.playlist = servicePlaylist;
					this.radio.audioService.syncPlaylist();
					final AudioService service = this.radio.audioService;
					service.setAutoResume(Radio57092.autoResume());
					Radio57092.autoResume();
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
				service.setAutoResume(Radio57092.autoResume());
			}
			Radio57092.autoResume();
			if (this.radio.needsPlaylistSync) {
				Radio57092.playFirstTrack(this.radio);
				Radio57092.clearPendingRefresh(this.radio);
			}
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName componentName) {
		this.radio.serviceConnected = false;
	}
}
