/*
 * Applies the playlist manager service's results to the owning activity. For a loaded or expanded
 * result, it takes the playlist the manager published in its static slot and gives it the saved
 * repeat mode and the activity's playlist mode. It then hands that playlist to the audio service
 * and shows it in the list. A failed load starts an expansion, and an expansion error hides the
 * refresh spinner. Only the loaded path saves the playlist back and restarts the pause ticker.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57098$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio57098 activity;
	
    public Radio57098$PlaylistManagerReceiver(Radio57098 activity) {
    	super();
    	this.activity = activity;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.mivorio.dev315366.app339857.Radio57098.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// isLoadedPlaylist is computed before activity.playlist is replaced. It therefore asks
			// whether the service held the old playlist, or none at all, and only in that case is
			// the service switched to the new one further down.
			boolean isLoadedPlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// The repeat mode is read from the shared AudioActivity preferences and defaults to
			// OFF; a stored value that is not a RepeatMode name makes valueOf throw.
			RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
			PlaylistMode playlistMode = activity.getPlaylistMode();
			
			Playlist newPlaylist = Radio57098_PlaylistManager.getCurrentPlaylist();
			// When the manager has published no playlist, nothing on the activity changes.
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// syncServicePlaylist carries the service's current track over to the new
				// playlist; it returns early when the service holds an unrelated playlist, in
				// which case only the isLoadedPlaylist block below can still swap it.
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				// The loaded path writes the playlist back through the manager; the expand path
				// relies on the SAVE_AFTER_EXPANDING extra that expandPlaylist sends.
				activity.savePlaylist();
				if (isLoadedPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				activity.updatePlaybackUi();
				// updatePlaybackUi does not start the ticker, so a service paused on this playlist
				// gets it restarted here.
				if (activity.audioService != null
						&& activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					if (activity.controlsFader != null) {
						activity.controlsFader.start();
					}
				}
			}
			
		} else if ("com.mivorio.dev315366.app339857.Radio57098.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A playlist that could not be loaded is rebuilt by expansion, which later reports
			// PLAYLIST_EXPANDED or ERROR back to this receiver.
			activity.expandPlaylist();
			
		} else if ("com.mivorio.dev315366.app339857.Radio57098.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isLoadedPlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Radio57098_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				if (isLoadedPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
			}
			// The spinner is hidden even when no playlist came back, so a failed expansion never
			// leaves it running.
			activity.hideRefreshProgress();
			
		} else if ("com.mivorio.dev315366.app339857.Radio57098.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusStr = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS");
			if (statusStr != null) {
				// The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING has
				// an effect, and any other status is ignored.
				PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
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
