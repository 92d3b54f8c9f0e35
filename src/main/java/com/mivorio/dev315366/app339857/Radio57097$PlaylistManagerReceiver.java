/*
 * Reacts to the playlist manager's broadcasts for one Radio57097 screen. A loaded or expanded
 * playlist is taken from the manager's static current-playlist slot and given the saved repeat
 * mode and the screen's play order. It is then handed to the audio service and shown in the list.
 * If no playlist can be loaded, an expansion from resources is started instead. An expansion error
 * only clears the refresh spinner. After a load the playlist is also saved back through the
 * manager, and a paused player gets its progress ticker restarted.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57097$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio57097 radio;

    public Radio57097$PlaylistManagerReceiver(Radio57097 r) {
        super();
        radio = r;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339857.Radio57097.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // syncPlayer is decided before radio.playlist is replaced. It is false with no
            // service, true when the service has no playlist, and otherwise true only if the
            // service's playlist is the same as the screen's old one. With a service already
            // playing the old copy it is therefore true, and the new copy takes its place below.
            boolean syncPlayer = (radio.audioService == null) ? false
                    : (radio.audioService.getPlaylist() == null) ? true :
                    (radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            // A reloaded playlist always starts with the saved repeat mode and the screen's
            // current play order.
            RepeatMode savedRepeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            PlaylistMode savedPlaylistMode = radio.getPlayOrder();
            // The manager hands its result over through this static getter, not through intent
            // extras; a null result leaves the screen as it was.
            Playlist p = Radio57097_PlaylistManager.getCurrentPlaylist();
            if (p != null) {
                radio.playlist = p;
                radio.playlist.setRepeatMode(savedRepeatMode);
                radio.playlist.setPlaylistMode(savedPlaylistMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshListAdapter(radio.getListView());
                // Saving right after the load writes back the playlist with the repeat mode and
                // order just applied.
                radio.savePlaylist();
                if (syncPlayer) {
                    // The service gets the new playlist and resyncs even if syncServicePlaylist
                    // has already done the same.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.syncPlaylist();
                }
                radio.updateNowPlaying();
                if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
                    // A paused player restarts the ticker, as the audio-service receiver does for
                    // a Paused broadcast.
                    if (radio.audioService.getState() == PlaybackState.Paused) {
                        if (radio.progressTicker != null) {
                            radio.progressTicker.start();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev315366.app339857.Radio57097.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No usable saved playlist exists, so expandPlaylist asks the manager to build one
            // from the track resource arrays; that answer comes back as another broadcast.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev315366.app339857.Radio57097.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean syncPlayer = (radio.audioService == null) ? false
                    : (radio.audioService.getPlaylist() == null) ? true :
                    (radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            // Same steps as PLAYLIST_LOADED, except that nothing is saved here, because the expand
            // request itself carries SAVE_AFTER_EXPANDING.
            RepeatMode savedRepeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            PlaylistMode savedPlaylistMode = radio.getPlayOrder();
            Playlist p = Radio57097_PlaylistManager.getCurrentPlaylist();
            if (p != null) {
                radio.playlist = p;
                radio.playlist.setRepeatMode(savedRepeatMode);
                radio.playlist.setPlaylistMode(savedPlaylistMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshListAdapter(radio.getListView());
                if (syncPlayer) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.syncPlaylist();
                }
            }
            // The spinner is cleared whether or not a playlist came back.
            radio.hideRefreshing();
        } else if ("com.mivorio.dev315366.app339857.Radio57097.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.mivorio.dev315366.app339857.Radio57097.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // valueOf throws for an unknown status name. Only ERROR_EXPANDING gets a reaction,
                // and every other status is ignored.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshing();
                        break;
                }
            }
        }
    }
}
