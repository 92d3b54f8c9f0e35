/*
 * Binds this screen to the playback service and reconciles playlists. On connect it stores the
 * service, sets serviceBound, syncs and redraws playback state, and restarts the time blink when
 * its own playlist is paused. It then hands its playlist to an empty service or adopts the
 * service's matching one.
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio57090PlaybackServiceConnection implements ServiceConnection {
    Radio57090PlaybackServiceConnection(Radio57090 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        Playlist servicePlaylist;
        radio.audioService = ((AudioService) ((ServiceBinder) binder).getService());
        radio.serviceBound = true;
        radio.syncPlaybackState();
        radio.updatePlaybackUi();
        if ((radio.audioService != null) && (radio.isPlayingOwnPlaylist())
                && (radio.audioService.getState() == PlaybackState.Paused)) {
            radio.startTimeBlink();
        }
        if ((radio.playlist != null) && (radio.audioService != null)) {
            servicePlaylist = radio.audioService.getPlaylist();
            // A null or empty service playlist counts as none, so this screen's playlist is handed
            // over.
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.syncPlaylist();
                radio.audioService.setAutoResume(radio.autoResume());
            } else if (radio.playlist.matches(servicePlaylist)) {
                // Adopting the service's instance keeps the screen, the adapter and the service on
                // one playlist object.
                radio.playlist = servicePlaylist;
                radio.audioService.syncPlaylist();
                radio.audioService.setAutoResume(radio.autoResume());
                radio.autoResume();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // This also runs when the playlists differ, in which case neither side's playlist
            // changes.
            radio.autoResume();
            if (radio.pendingPlaylistSync) {
                radio.playFirstTrack();
                radio.clearPendingRefresh();
            }
        }
    }

    final Radio57090 radio;

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; radio.audioService keeps its reference.
        radio.serviceBound = false;
    }
}
