/*
 * Reacts to the playlist manager's results for the radio activity. A loaded or expanded playlist
 * is taken from the manager's static current-playlist slot and given the saved repeat mode and the
 * activity's playlist mode. It is then lined up with the service's current track, shown in the
 * list, and handed to the service when the service had no playlist or the same one. A failed load
 * starts an expansion from the track resources instead. An expansion result or an expansion error
 * ends the refresh spinner.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57087$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio57087 activity;
	
	public Radio57087$PlaylistManagerReceiver(Radio57087 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app339857.Radio57087.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is decided before activity.playlist is replaced, so it compares against the
			// playlist the activity held before this result. A service with no playlist counts as
			// a match.
			boolean isServicePlaylist = activity.audioService != null && 
				(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().matches(activity.playlist));
    		
			// Falls back to OFF when no repeat mode was saved; a stored name that is not a
			// RepeatMode constant makes valueOf throw.
			RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
 			PlaylistMode playMode = activity.getPlaylistMode();
			
 			// The result is passed through the manager's static slot rather than the intent, so a
 			// null here means nothing usable arrived and the broadcast changes nothing.
 			Playlist savedPlaylist = Radio57087_PlaylistManager.getCurrentPlaylist();
    		if (savedPlaylist != null) {
    			activity.playlist = savedPlaylist;
    		
    			activity.playlist.setRepeatMode(repeatMode);
    			activity.playlist.setPlaylistMode(playMode);
    			
        		Radio57087.applyPlaylistToService(activity, activity.playlist);

				activity.refreshListAdapter(activity.getListView());
				
    			// Only the load path writes the playlist back; expandPlaylist asks the manager to
    			// save after expanding by itself.
    			activity.savePlaylist();
    			if (isServicePlaylist) {
    				activity.audioService.setPlaylist(activity.playlist);
    				activity.audioService.syncPlaylist();
    			}
    			
    			activity.updatePlaybackUi();
    			// Blinks the time display when the loaded playlist is paused in the service.
    			if (activity.audioService != null && activity.isServicePlayingPlaylist() &&
    					activity.audioService.getState() == PlaybackState.Paused) {
					if (activity.positionTimer != null) {
						activity.positionTimer.start();
					}
    			}
			}
		}
		else if ("com.mivorio.dev315366.app339857.Radio57087.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A playlist that could not be loaded from its saved file is rebuilt from the track
			// resource arrays instead.
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev315366.app339857.Radio57087.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isServicePlaylist = activity.audioService != null && 
				(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().matches(activity.playlist));
    		
			RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
 			PlaylistMode playMode = activity.getPlaylistMode();
			
 			Playlist savedPlaylist = Radio57087_PlaylistManager.getCurrentPlaylist();
    		if (savedPlaylist != null) {
    			activity.playlist = savedPlaylist;
    		
    			activity.playlist.setRepeatMode(repeatMode);
    			activity.playlist.setPlaylistMode(playMode);
    			
        		Radio57087.applyPlaylistToService(activity, activity.playlist);

				activity.refreshListAdapter(activity.getListView());
				
    			if (isServicePlaylist) {
    				activity.audioService.setPlaylist(activity.playlist);
    				activity.audioService.syncPlaylist();
    			}
			}

			// The spinner is hidden even when no playlist came back, so it cannot keep running
			// after an empty expansion.
			activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev315366.app339857.Radio57087.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to update once the playlist is saved.
		}
		else if ("com.mivorio.dev315366.app339857.Radio57087.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// Only ERROR_EXPANDING ends the spinner, and other statuses leave the screen as it
				// is. A status name that is not a PlaylistStatus constant makes valueOf throw.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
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
