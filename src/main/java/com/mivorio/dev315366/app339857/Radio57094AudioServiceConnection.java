package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio57094 to the AudioService and reconciles the two playlists once connected.
 */
final class Radio57094AudioServiceConnection implements ServiceConnection {
	final Radio57094 radio;

	Radio57094AudioServiceConnection(Radio57094 owner) {
		radio = owner;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		radio.audioService = ((AudioService) ((ServiceBinder) binder).getService());
		radio.serviceBound = true;
		radio.updateNowPlaying();
		// Paused playback of this playlist blinks the elapsed time.
		if (radio.isPlayingThisPlaylist() && (radio.audioService.getState() == PlaybackState.Paused)) {
			radio.startProgressTicker();
		}
		if (radio.playlist != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A service playlist with entries is adopted when it matches; a null or empty one is
			// replaced by the screen's playlist.
			if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
				if (radio.playlist.matches(servicePlaylist)) {
					radio.playlist = servicePlaylist;
					radio.audioService.syncPlaylist();
					radio.audioService.setAutoResume(false);
					PlaylistAdapter listAdapter = ((PlaylistAdapter) radio.getListAdapter());
					if (listAdapter != null) {
						listAdapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.syncPlaylist();
				radio.audioService.setAutoResume(false);
			}
			// A restore deferred until binding runs now.
			if (radio.restorePending) {
				radio.playFirstTrack();
				radio.restorePending = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.serviceBound = false;
	}
}
