/*
 * Reacts to the playlist manager's results for the radio screen. When a load or expansion
 * finishes, it installs the manager's current playlist, applies the saved repeat mode and the
 * playlist mode, and moves its cursor to the service's current track. It then refreshes the list
 * and hands the playlist to the service when the service had no playlist or was on this one. A
 * load also saves the playlist and restarts the time blinker if playback is paused. A failed load
 * triggers an expansion, and an expansion error hides the refresh spinner.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57103$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The activity whose playlist, service and views this receiver updates; set once by the
     * constructor.
     */
    final Radio57103 radio;

    public Radio57103$PlaylistManagerReceiver(Radio57103 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev315366.app339857.Radio57103.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // Computed before radio.playlist is replaced, so it compares the service with the old
            // playlist. A service holding no playlist also counts as playing this one, so the new
            // list is handed over to it.
            boolean playlistIsPlaying = radio.audioService != null
                    && (radio.audioService.getPlaylist() == null ||
                    radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            // Repeat mode is read from the shared preferences file that setRepeatMode writes,
            // defaulting to OFF. A stored name that is not a RepeatMode constant makes valueOf
            // throw.
            RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            PlaylistMode playlistMode = radio.getPlaylistMode();

            Playlist playlist = Radio57103_PlaylistManager
                    .getCurrentPlaylist();
            // If the manager reports no current playlist, this screen keeps its old playlist and
            // nothing else happens on this path.
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                // Aligning with the service comes before updateListAdapter, so the list is built
                // with its cursor already on the service's current track.
                radio.syncServicePlaylist(radio.playlist);
                radio.updateListAdapter(radio
                        .getListView());
                // Only the load path saves here. The expansion request in expandPlaylist already
                // asks the manager to save after expanding.
                radio.savePlaylist();
                if (playlistIsPlaying) {
                    radio.audioService.setPlaylist(radio
                            .playlist);
                    radio.audioService.syncPlaylist();
                }

                radio.updatePlaybackUi();

                // If the service is paused on this playlist, the time blinks just as it would
                // after a Paused broadcast.
                if (radio.audioService != null
                        && radio.isPlayingThisPlaylist()
                        && radio.audioService.getState() ==
                        PlaybackState.Paused) {
                    if (radio.progressUpdater != null) {
                        radio.progressUpdater.start();
                    }
                }
            }
        } else if ("com.mivorio.dev315366.app339857.Radio57103.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // A load that produced nothing falls back to expanding from the track resources. The
            // result arrives later as PLAYLIST_EXPANDED or ERROR.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev315366.app339857.Radio57103.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // The same steps as the loaded branch, minus the save and the blinker restart.
            boolean playlistIsPlaying = radio.audioService != null
                    && (radio.audioService.getPlaylist() == null ||
                    radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            PlaylistMode playlistMode = radio.getPlaylistMode();

            Playlist playlist = Radio57103_PlaylistManager
                    .getCurrentPlaylist();
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.updateListAdapter(radio
                        .getListView());
                if (playlistIsPlaying) {
                    radio.audioService.setPlaylist(radio
                            .playlist);
                    radio.audioService.syncPlaylist();
                }
            }
            // The spinner is hidden even when the manager returned no playlist.
            radio.hideRefreshProgress();
        } else if (!"com.mivorio.dev315366.app339857.Radio57103.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)
                &&
                "com.mivorio.dev315366.app339857.Radio57103.PlaylistManager.broadcast.ERROR"
                        .equals(action)) {
            // PLAYLIST_SAVED is in the filter but ignored; only ERROR reaches this point. A
            // missing STATUS extra does nothing, and an unknown status name makes valueOf throw.
            String statusString = intent
                    .getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                PlaylistStatus status = PlaylistStatus
                        .valueOf(statusString);
                switch (status) {
                    // Of all statuses, only ERROR_EXPANDING changes the screen, by ending the
                    // refresh spinner that expandPlaylist started.
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }

    }
}
