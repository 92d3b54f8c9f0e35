/*
 * Stores the bound service on Radio57097, refreshes now-playing, then reconciles playlists before
 * running any first-item play deferred until binding. Disconnecting only clears serviceBound,
 * leaving audioService set.
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio57097 to the AudioService and reconciles the playlist between the two once connected.
 */
final class Radio57097$AudioServiceConnection4 implements ServiceConnection {
    final Radio57097 radio;

    Radio57097$AudioServiceConnection4(Radio57097 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        // Any binder that is not a ServiceBinder throws ClassCastException here.
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        // Blinking shows the service is paused on this activity's own playlist.
        if (radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.progressTicker.start();
        }
        if (radio.playlist != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A null or empty service playlist counts as none, so the else branch pushes the
            // screen's own playlist.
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
                // Push, sync and auto-resume off mirror the matching branch, so both paths end
                // with the service synced.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.syncPlaylist();
                radio.audioService.setAutoResume(false);
            }
            // The flag is cleared only after playItem(0), and only when playlist is non-null; with
            // a null playlist it stays set for the next connection.
            if (radio.pendingPlaylistSync) {
                radio.playItem(0);
                radio.pendingPlaylistSync = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        radio.serviceBound = false;
    }
}
