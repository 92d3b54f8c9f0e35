/*
 * Once AudioService binds, this stores it on Radio57098 and refreshes the playback UI. If the
 * activity has a playlist, it either gives that playlist to the service or adopts the service's
 * matching one. Any pending autoplay then starts track 0. Disconnection only clears the bound
 * flag.
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio57098 to the AudioService and reconciles the playlist between the two once connected.
 */
final class Radio57098AudioServiceConnection implements ServiceConnection {
    final Radio57098 radio;

    Radio57098AudioServiceConnection(Radio57098 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        // The binder must be a ServiceBinder wrapping an AudioService; any other type throws
        // ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.bound = true;
        radio.updatePlaybackUi();
        // Blinking shows the service is paused on this activity's own playlist.
        if (radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.controlsFader.start();
        }
        if (radio.playlist != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // Adopted only when it matches, so the adapter and the service share one instance.
                if (radio.playlist.matches(servicePlaylist)) {
                    radio.playlist = servicePlaylist;
                    radio.audioService.syncPlaylist();
                    radio.audioService.setAutoResume(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // An absent or empty service playlist takes the activity's own. A nonempty one
                // that does not match is left as it is.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.syncPlaylist();
                radio.audioService.setAutoResume(false);
            }
            // Runs after the hand-over, so track 0 is in the playlist the service now holds; it
            // also runs when the service's playlist did not match.
            if (radio.pendingAutoPlay) {
                radio.playTrack(0);
                radio.pendingAutoPlay = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        radio.bound = false;
    }
}
