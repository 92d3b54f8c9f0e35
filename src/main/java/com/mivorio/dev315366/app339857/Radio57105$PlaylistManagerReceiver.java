/*
 * Handles result broadcasts from the playlist manager service for the radio activity. A loaded or
 * expanded playlist is taken from the manager's static holder, given the stored repeat mode and
 * the activity's playlist mode, installed as the activity's playlist, synced to the audio service
 * and bound to the list. The LOADED branch also saves the playlist again and refreshes the
 * now-playing display, while the EXPANDED branch hides the refresh spinner. A not-loaded result
 * starts an expansion, whose result arrives later as EXPANDED or ERROR. An expansion error also
 * hides the spinner.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57105$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio57105 radio;

    public Radio57105$PlaylistManagerReceiver(Radio57105 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Decides whether the new playlist is pushed into the service a second time, right after
        // syncServicePlaylist.
        boolean updateService = true;
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app339857.Radio57105.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Since && binds tighter than ||, this reads: no service, or a service holding a
            // playlist other than the activity's. The comparison uses the activity's old playlist,
            // before it is replaced below. Example: a null service gives false here, so the later
            // audioService.setPlaylist call is never reached with a null service.
            if (this.radio.audioService == null || this.radio.audioService.getPlaylist() != null
                    && !this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist)) {
                updateService = false;
            }
            // An incoming playlist always gets the saved repeat mode and the activity's current
            // playlist mode.
            RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            PlaylistMode playlistMode = this.radio.getPlaylistMode();
            Playlist loadedPlaylist = Radio57105_PlaylistManager.getPlaylist();
            // A null playlist from the manager leaves the activity's playlist and list untouched.
            if (loadedPlaylist != null) {
                this.radio.playlist = loadedPlaylist;
                this.radio.playlist.setRepeatMode(repeatMode);
                this.radio.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist keeps the service's current track and playback state when
                // the service already plays this playlist.
                this.radio.syncServicePlaylist(this.radio.playlist);
                this.radio.refreshListAdapter(this.radio.getListView());
                this.radio.savePlaylist();
                if (updateService) {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.syncPlaylist();
                }
                this.radio.updateNowPlayingUi();
                // A paused player restarts the blinking time text, which updateNowPlayingUi does
                // not start.
                if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist()
                        && this.radio.audioService.getState() == PlaybackState.Paused) {
                    this.radio.startTimeBlink();
                }
            }
        }
        else if ("com.mivorio.dev315366.app339857.Radio57105.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no usable saved playlist, one is rebuilt by expansion; its result comes back as
            // PLAYLIST_EXPANDED or ERROR.
            this.radio.expandPlaylist();
        }
        else if ("com.mivorio.dev315366.app339857.Radio57105.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (this.radio.audioService == null || this.radio.audioService.getPlaylist() != null
                    && !this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist)) {
                updateService = false;
            }
            RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            PlaylistMode playlistMode = this.radio.getPlaylistMode();
            Playlist expandedPlaylist = Radio57105_PlaylistManager.getPlaylist();
            if (expandedPlaylist != null) {
                this.radio.playlist = expandedPlaylist;
                this.radio.playlist.setRepeatMode(repeatMode);
                this.radio.playlist.setPlaylistMode(playlistMode);
                this.radio.syncServicePlaylist(this.radio.playlist);
                this.radio.refreshListAdapter(this.radio.getListView());
                if (updateService) {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.syncPlaylist();
                }
            }
            // The spinner is hidden even when the manager returned no playlist.
            this.radio.hideRefreshProgress();
        }
        else if (!"com.mivorio.dev315366.app339857.Radio57105.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev315366.app339857.Radio57105.PlaylistManager.broadcast.ERROR".equals(action)) {
            // PLAYLIST_SAVED needs no UI change and falls through; only ERROR gets here, and a
            // missing status extra is ignored.
            String statusName = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws on an unknown status name; only ERROR_EXPANDING has an effect,
                // ending the spinner shown by expandPlaylist.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    case ERROR_EXPANDING: {
                        this.radio.hideRefreshProgress();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
}
