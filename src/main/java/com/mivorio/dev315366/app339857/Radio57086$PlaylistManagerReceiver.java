/*
 * Handles playlist manager broadcasts for Radio57086. LOADED and EXPANDED adopt the manager's
 * playlist, reapply the saved repeat and playlist modes, merge it with the AudioService state and
 * refresh the list, and only LOADED writes it back at once. NOT_LOADED starts expansion, and ERROR
 * with ERROR_EXPANDING hides the refresh spinner. The receiver works directly on the activity's
 * fields and helpers.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies results from Radio57086_PlaylistManager. The playlist itself comes from the manager's
 * static current-playlist slot, not from the intent.
 */
public class Radio57086$PlaylistManagerReceiver extends BroadcastReceiver
{

    /**
     * The activity whose fields every branch reads and replaces.
     */
    final Radio57086 radio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if("com.mivorio.dev315366.app339857.Radio57086.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            boolean updateService = true;
            // Decided before radio.playlist is replaced: push to the service only when it is bound
            // and holds no playlist or the activity's old one.
            if(radio.audioService == null || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist))
                updateService = false;
            // REPEAT_MODE defaults to OFF when unset, and valueOf throws if the stored text is not
            // a RepeatMode name.
            RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            // getPlaylistMode prefers the saved PLAYLIST_MODE, then the current playlist, then the
            // service, and finally SEQUENTIAL.
            PlaylistMode mode = radio.getPlaylistMode();
            // Null leaves the activity and the service unchanged.
            Playlist loaded = Radio57086_PlaylistManager.getCurrentPlaylist();
            if(loaded != null)
            {
                radio.playlist = loaded;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(mode);
                // syncPlaylist runs before the list redraw, so a service on the same playlist
                // first passes its current index and playback state into the new one.
                radio.syncPlaylist(radio.playlist);
                radio.updateListAdapter(radio.getListView());
                // The freshly loaded playlist is written back to the file at once.
                radio.savePlaylist();
                if(updateService)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.syncPlaylist();
                }
                radio.updateNowPlaying();
                // Paused is the state in which the elapsed time blinks, so blinking is restarted
                // for a service already paused on this playlist.
                if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
                    radio.startBlinking();
            }
        } else
        if("com.mivorio.dev315366.app339857.Radio57086.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            radio.expandPlaylist();
        else
        if("com.mivorio.dev315366.app339857.Radio57086.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Same service check as the LOADED branch, also made against the old playlist.
            boolean updateService = true;
            if(radio.audioService == null || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist))
                updateService = false;
            RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            PlaylistMode mode = radio.getPlaylistMode();
            Playlist expanded = Radio57086_PlaylistManager.getCurrentPlaylist();
            if(expanded != null)
            {
                // Unlike LOADED, nothing is saved here, because expandPlaylist already asks the
                // manager to save after expanding.
                radio.playlist = expanded;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(mode);
                radio.syncPlaylist(radio.playlist);
                radio.updateListAdapter(radio.getListView());
                if(updateService)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.syncPlaylist();
                }
            }
            // The spinner is hidden even when the slot held no playlist.
            radio.hideRefreshProgress();
        } else
        if(!"com.mivorio.dev315366.app339857.Radio57086.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev315366.app339857.Radio57086.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // SAVED is ignored. For ERROR only ERROR_EXPANDING has an effect, and valueOf throws
            // on an unknown status.
            String status = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS");
            // A missing STATUS extra is ignored.
            if(status != null)
            {
                switch(PlaylistStatus.valueOf(status))
                {
                case ERROR_EXPANDING:
                    radio.hideRefreshProgress();
                    break;

                default:
                    break;
                }
            }
        }
    }

    /**
     * Holds the activity for the receiver's lifetime, and onStop unregisters the receiver.
     */
    public Radio57086$PlaylistManagerReceiver(Radio57086 radio1)
    {
        radio = radio1;
    }
}
