/*
 * Receives Radio57089_PlaylistManager's broadcasts and installs their results in the Radio57089
 * activity. After a load or an expansion, the manager's current playlist takes the stored repeat
 * and shuffle modes. It is then handed to the service and shown, and after a load it is also saved
 * again. A failed load starts an expansion, and either the end of an expansion or an expansion
 * error hides the refresh spinner.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57089$PlaylistManagerReceiver extends BroadcastReceiver {
    
    /**
     * Set once by the constructor; the activity registers this receiver in onStart and unregisters
     * it in onStop.
     */
    final Radio57089 activity;
    
    public Radio57089$PlaylistManagerReceiver(Radio57089 aActivity) {
        activity = aActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if ("com.mivorio.dev315366.app339857.Radio57089.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the previous list. A service without any playlist also counts as the same.
            boolean sameAsNowPlaying = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().matches(activity.playlist));
            // Repeat comes from preferences, with OFF as the default, and shuffle comes from
            // getPlaylistMode, so the loaded list follows the user's current settings. An unknown
            // stored name makes valueOf throw.
            RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            PlaylistMode mode = activity.getPlaylistMode();
            // A null current playlist leaves the screen untouched.
            Playlist temp = Radio57089_PlaylistManager.getCurrentPlaylist();
            if (temp != null) {
                activity.playlist = temp;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(mode);
                
                activity.syncServicePlaylist(activity.playlist);
                
                activity.updateList(activity.getListView());
                // Only the loaded branch saves again; expandPlaylist already asks the manager to
                // save after expanding.
                activity.savePlaylist();
                // When the service was on the previous list, it is pointed straight at the new one
                // as well.
                if (sameAsNowPlaying) {
                    activity.audioService.setPlaylist(temp);
                    activity.audioService.syncPlaylist();
                }
                
                activity.refreshPlaybackUi();
                if (activity.audioService != null) {
                    if (activity.isPlayingThisPlaylist()) {
                        PlaybackState state = activity.audioService.getState();
                        // A paused service restarts the time blinker, which refreshPlaybackUi does
                        // not do.
                        if (state == PlaybackState.Paused) {
                            if (activity.seekTimer != null) {
                                activity.seekTimer.start();
                            }
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev315366.app339857.Radio57089.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing could be loaded, so the playlist is rebuilt from the resource definitions.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app339857.Radio57089.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Do nothing for now.
        } else if ("com.mivorio.dev315366.app339857.Radio57089.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean sameAsNowPlaying = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            PlaylistMode mode = activity.getPlaylistMode();

            Playlist temp = Radio57089_PlaylistManager.getCurrentPlaylist();
            if (temp != null) {
                activity.playlist = temp;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(mode);
                
                activity.syncServicePlaylist(activity.playlist);
                
                activity.updateList(activity.getListView());
                
                if (sameAsNowPlaying) {
                    activity.audioService.setPlaylist(temp);
                    activity.audioService.syncPlaylist();
                }
            }
            // The spinner is hidden whether or not a playlist came back.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev315366.app339857.Radio57089.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // Only ERROR_EXPANDING ends the spinner and other statuses are ignored; an unknown
                // status name makes valueOf throw.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
        
    }

}
