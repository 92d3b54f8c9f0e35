/*
 * Handles the binding of a Radio57101 screen to AudioService. On connect it stores the service,
 * sets audioServiceBound, refreshes now-playing and may start the time blink. It then reconciles
 * the screen's playlist with the service's: an empty service receives the screen's list, and a
 * matching service list replaces the screen's list and the adapter's contents. Last, if
 * restorePending is set, it plays the first track and clears the pending refresh. Disconnect only
 * clears the bound flag.
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds this screen to AudioService. Once the binder arrives, it either hands over or adopts a
 * playlist and turns the service's auto-resume off.
 */
final class AltRadioServiceConnection implements ServiceConnection {
    AltRadioServiceConnection(Radio57101 outer) { radio = outer; }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.audioServiceBound = true;
        Radio57101 owner = radio;
        Radio57101.access$3700();
        radio.updateNowPlaying();
        // The blink starts only when all three hold: a service is bound, it is playing this
        // screen's playlist, and its state is Paused.
        if (radio.audioService != null && radio.isPlayingThisPlaylist() &&
            radio.audioService.getState() == PlaybackState.Paused)
            Radio57101.startTimeBlink(radio);
        // With no local playlist, none of the reconciliation or restore below runs.
        if (radio.playlist != null && radio.audioService != null) {
            Playlist existing = radio.audioService.getPlaylist();
            // The service has no playlist, so this one is pushed, the service re-reads it, and
            // auto-resume is turned off (autoResume() is false).
            if (existing == null || existing.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.syncPlaylist();
                AudioService boundService = radio.audioService;
                Radio57101 repeatOwner = radio;
                boolean repeatMode = Radio57101.autoResume();
                boundService.setAutoResume(repeatMode);
            } else if (radio.playlist.matches(existing)) {
                radio.playlist = existing;
                radio.audioService.syncPlaylist();
                AudioService boundService = radio.audioService;
                Radio57101 repeatOwner = radio;
                boolean repeatMode = Radio57101.autoResume();
                boundService.setAutoResume(repeatMode);
                Radio57101 refreshOwner = radio;
                Radio57101.autoResume();
                PlaylistAdapter listAdapter = (PlaylistAdapter) radio.getListAdapter();
                if (listAdapter != null)
                    listAdapter.setPlaylist(existing);
            }
            Radio57101 syncOwner = radio;
            Radio57101.autoResume();
            // This check runs after reconciliation, whichever branch was taken, including when
            // neither was.
            if (radio.restorePending) {
                Radio57101.playFirstTrack(radio);
                Radio57101.clearPendingRefresh(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared, and audioService keeps its last reference.
        radio.audioServiceBound = false;
    }

    final Radio57101 radio;
}
