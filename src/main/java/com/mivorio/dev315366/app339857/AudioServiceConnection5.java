/*
 * Binds Radio57104 to the playback service and reconciles the two sides when the link comes up. On
 * connect it stores the service on the activity, sets serviceConnected and refreshes the playback
 * display. It then reconciles playlists: a matching non-empty service playlist replaces the
 * activity's copy and the adapter's, while an empty or absent one is overwritten by the activity's
 * playlist. Disconnection only clears serviceConnected and leaves audioService assigned.
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection5 implements ServiceConnection {
    final Radio57104 radio;

    AudioServiceConnection5(Radio57104 radio1) {
        radio = radio1;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder wrapping an AudioService; any other binder makes the
        // casts throw ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        radio.serviceConnected = true;
        Radio57104 radio1 = radio;
        Radio57104.refreshPlaybackView();
        radio.updateNowPlaying();
        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            Radio57104.startTimeBlink(radio);
        // Nothing is reconciled when the activity has no playlist, so pendingListRefresh is left
        // alone in that case.
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                // Adopt the service's playlist when it matches the one shown here
                if (radio.playlist.matches(playlist)) {
                    radio.playlist = playlist;
                    radio.audioService.syncPlaylist();
                    AudioService audioservice = radio.audioService;
                    Radio57104 radio2 = radio;
                    audioservice.setAutoResume(Radio57104.autoResume());
                    Radio57104 radio3 = radio;
                    Radio57104.autoResume();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter) radio.getListAdapter();
                    if (playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else {
                // In this branch the service takes the activity's playlist, syncs it and receives
                // the activity's auto-resume setting.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.syncPlaylist();
                AudioService audioservice1 = radio.audioService;
                Radio57104 radio4 = radio;
                audioservice1.setAutoResume(Radio57104.autoResume());
            }
            Radio57104 radio5 = radio;
            Radio57104.autoResume();
            // When pendingListRefresh is set, the first track is played and the flag is cleared
            // afterwards, so a later reconnect does not play it again.
            if (radio.pendingListRefresh) {
                Radio57104.playFirstTrack(radio);
                Radio57104.clearPendingRefresh(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        radio.serviceConnected = false;
    }
}
