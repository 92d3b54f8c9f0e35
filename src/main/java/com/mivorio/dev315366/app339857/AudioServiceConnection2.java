/*
 * Binding callback that gives the player service to the Radio57093 screen, refreshes its
 * now-playing display and reconciles the screen's playlist with the service's playlist. If the
 * service holds a non-empty playlist that matches the screen's, the screen adopts the service
 * copy. If the service holds none or an empty one, the screen's playlist is pushed to the service.
 * These steps run only when both the playlist and the service exist, and then a set
 * pendingServiceSync plays the first track and calls clearPendingRefresh. Disconnection only
 * clears the bound flag.
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
    final Radio57093 radio;
    AudioServiceConnection2(Radio57093 owner) {
        radio = owner;
    }
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioService = ((AudioService) ((ServiceBinder) binder).getService());
        radio.serviceBound = true;
        Radio57093.checkState();
        radio.updateNowPlaying();
        // Restarts the time blink only when the service is paused and isPlayingThisPlaylist holds.
        if ((radio.audioService != null) && ((radio.isPlayingThisPlaylist()) && (radio.audioService.getState() == PlaybackState.Paused))) {
            radio.startTimeBlink();
        }
        if ((radio.playlist != null) && (radio.audioService != null)) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
                // A non-empty service playlist that does not match is left alone, and the screen
                // keeps its own list.
                if (radio.playlist.matches(servicePlaylist)) {
                    radio.playlist = servicePlaylist;
                    radio.audioService.syncPlaylist();
                    radio.audioService.setAutoResume(Radio57093.autoResume());
                    Radio57093.autoResume();
                    PlaylistAdapter listAdapter = ((PlaylistAdapter) radio.getListAdapter());
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.syncPlaylist();
                radio.audioService.setAutoResume(Radio57093.autoResume());
            }
            Radio57093.autoResume();
            if (radio.pendingServiceSync) {
                radio.playFirstTrack();
                radio.clearPendingRefresh();
            }
        }
        return;
    }
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
        return;
    }
}
