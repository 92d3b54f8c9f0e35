/*
 * Handles the playlist manager's broadcasts for Radio57102. PLAYLIST_LOADED and PLAYLIST_EXPANDED
 * both adopt the manager's static current playlist as the activity's playlist, apply the saved
 * repeat mode and the effective playlist mode, and reconcile it with whatever the audio service is
 * holding before refreshing the list. PLAYLIST_NOT_LOADED falls back to expandPlaylist. An expand
 * result and an ERROR_EXPANDING error both end the refresh spinner that expandPlaylist started.
 * The two result branches run the same reconciliation; only the load branch also saves the
 * playlist and refreshes the now-playing display and pause blinker.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio57102$PlaylistManagerReceiver extends BroadcastReceiver
{
    /**
     * Activity whose playlist, service reference and views each broadcast updates; set once in the
     * constructor.
     */
    final Radio57102 radio;
    
	public Radio57102$PlaylistManagerReceiver(Radio57102 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	    Playlist allTracks = null;

		final String action = intent.getAction();
		// start, computed below, is decided before radio.playlist is replaced, so isSamePlaylist
		// compares the service's playlist with the activity's previous playlist; start also holds
		// when the service has no playlist, and is false while the service is unbound.
		if ("com.mivorio.dev315366.app339857.Radio57102.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
	        // Only hand the playlist to the service if it isn't playing a different one
			boolean start = ((radio.audioService != null) &&
			    ((radio.audioService.getPlaylist() == null) ||
				(radio.audioService.getPlaylist().isSamePlaylist(radio.playlist))));

	        // A loaded playlist always starts with the saved repeat mode and with the mode from
	        // getPlaylistMode().
	        final RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
	        // getPlaylistMode prefers the saved PLAYLIST_MODE preference, then the current
	        // playlist's mode, the service's mode and finally SEQUENTIAL.
	        final PlaylistMode playlistMode = radio.getPlaylistMode();

	        // The manager hands its result over through a static slot rather than the intent; when
	        // the slot is null the branch does nothing further.
	        allTracks = Radio57102_PlaylistManager.getCurrentPlaylist();
	        if (allTracks != null) {
	        	radio.playlist = allTracks;
	        	// Both modes are overwritten right after adoption, so the preferences win over
	        	// whatever modes the loaded playlist carried.
	        	radio.playlist.setRepeatMode(repeatMode);
	        	radio.playlist.setPlaylistMode(playlistMode);

                // Sync the new playlist with the service
               if (radio.audioService != null &&
                   radio.playlist != null) {
                   // Stays true when the service has no playlist, so a service holding no playlist
                   // is always given the new one.
                   boolean syncService = true;
                   
                   Playlist audioServicePlaylist = radio.audioService.getPlaylist();
                   
                   if (audioServicePlaylist != null) {
                       int serviceCurrentItemPos = -1;
                       
                       // An exact match needs no changes, while the same playlist with other
                       // content needs the playing position recovered. Any other playlist means
                       // the service is busy with another list, and it is left untouched.
                       if (audioServicePlaylist.matches(radio.playlist)) {
                           // These playlists are in sync
                       } else if (audioServicePlaylist.isSamePlaylist(radio.playlist)) {
                           // The service playlist's own index is trusted only when the item there
                           // is the item the service reports as current; in that case the index is
                           // copied over to the new playlist unchanged.
                           serviceCurrentItemPos = audioServicePlaylist.getCurrentIndex();
                           if (serviceCurrentItemPos != -1 &&
                        	   AudioItem.isSameItem(
                                   audioServicePlaylist.getItem(serviceCurrentItemPos),
                                   radio.audioService.getCurrentItem())) {
                               // This is the correct item
                           } else {
                               // Find our place in the new playlist
                               AudioItem audioServiceCurrentTrack = radio.audioService.getCurrentItem();
                               if (audioServiceCurrentTrack != null) {
                                   // Otherwise the playing item is looked up in the new list,
                                   // first with indexOf and, if that returns -1, by its URI; with
                                   // no current item, the position stays -1.
                                   serviceCurrentItemPos = radio.playlist.indexOf(audioServiceCurrentTrack);
                                   if (serviceCurrentItemPos == -1) {
                                       String uri = audioServiceCurrentTrack.getUri();                               
                                       serviceCurrentItemPos = radio.playlist.indexOfUri(uri);
                                   }
                               } else {
                                   serviceCurrentItemPos = -1;
                               }
                           }
                           
                           // An invalid index such as -1 leaves the new playlist on whatever
                           // current index it loaded with.
                           if (radio.playlist.isValidIndex(serviceCurrentItemPos)) {
                               radio.playlist.setCurrentIndex(serviceCurrentItemPos);
                           }
                       } else {
                           // The service is playing another playlist; leave it alone
                           syncService = false;
                       }
                       
                       if (syncService) {
                           // The new playlist takes over the service's playback state, so it
                           // reflects what the service is doing before it is handed over.
                           radio.playlist.setPlaybackState(radio.audioService.getState());
                       }
                   }
                   
                   // Runs both when the service had no playlist and when it held the same one;
                   // setPlaylist comes before syncPlaylist so the sync works on the new object.
                   if (syncService) {
                       radio.audioService.setPlaylist(radio.playlist);
                       radio.audioService.syncPlaylist();
                   }
               }
	        	
	        	// Besides binding the list, this restores the saved scroll position and may start
	        	// track 0 if needsPlaylistSync is set.
	        	radio.updateListAdapter(radio.getListView());
	    		// Puts the adopted playlist back in the manager's slot and starts a SAVE request.
	    		radio.savePlaylist();
	        	
		        // Because start was judged against the previous playlist, it can hand the new one
		        // over even when syncService was false; when both hold, the hand-over simply runs
		        // twice.
		        if (start) {
		            radio.audioService.setPlaylist(radio.playlist);
		            radio.audioService.syncPlaylist();
    			}

	        	radio.updateNowPlaying();

    	        if (radio.audioService != null) {    	            
        	        // A paused service blinks the shown position, so the ticker is started.
        	        if (radio.isPlayingThisPlaylist() && (radio.audioService.getState() == PlaybackState.Paused)) {
        	            if (radio.progressUpdater != null) {
                	    	radio.progressUpdater.start();
        	            }
        	        }
    	        }
	        }
		} else if ("com.mivorio.dev315366.app339857.Radio57102.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
		    // The manager could not load a saved copy, so the playlist is rebuilt from the track
		    // resource arrays and the refresh spinner is shown.
		    radio.expandPlaylist();
		} else if ("com.mivorio.dev315366.app339857.Radio57102.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
	        // Only hand the playlist to the service if it isn't playing a different one
			boolean start = ((radio.audioService != null) &&
			    ((radio.audioService.getPlaylist() == null) ||
				(radio.audioService.getPlaylist().isSamePlaylist(radio.playlist))));

	        final RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
	        final PlaylistMode playlistMode = radio.getPlaylistMode();

	        allTracks = Radio57102_PlaylistManager.getCurrentPlaylist();
	        if (allTracks != null) {
	        	radio.playlist = allTracks;
	        	radio.playlist.setRepeatMode(repeatMode);
	        	radio.playlist.setPlaylistMode(playlistMode);

                // Sync the new playlist with the service
               if (radio.audioService != null &&
                   radio.playlist != null) {
                   boolean syncService = true;
                   
                   Playlist audioServicePlaylist = radio.audioService.getPlaylist();
                   if (audioServicePlaylist != null) {
                       int serviceCurrentItemPos = -1;

                       if (audioServicePlaylist.matches(radio.playlist)) {
                           // These playlists are in sync
                       } else if (audioServicePlaylist.isSamePlaylist(radio.playlist)) {
                           serviceCurrentItemPos = audioServicePlaylist.getCurrentIndex();
                           if (serviceCurrentItemPos != -1 &&
                        	   AudioItem.isSameItem(
                                   audioServicePlaylist.getItem(serviceCurrentItemPos),
                                   radio.audioService.getCurrentItem())) {
                               // This is the correct item
                           } else {
                               // Find our place in the new playlist
                               AudioItem audioServiceCurrentTrack = radio.audioService.getCurrentItem();
                               if (audioServiceCurrentTrack != null) {
                                   serviceCurrentItemPos = radio.playlist.indexOf(audioServiceCurrentTrack);
                                   if (serviceCurrentItemPos == -1) {
                                       String uri = audioServiceCurrentTrack.getUri();                               
                                       serviceCurrentItemPos = radio.playlist.indexOfUri(uri);
                                   }
                               } else {
                                   serviceCurrentItemPos = -1;
                               }
                           }
                           
                           if (radio.playlist.isValidIndex(serviceCurrentItemPos)) {
                               radio.playlist.setCurrentIndex(serviceCurrentItemPos);
                           }
                       } else {
                           // The service is playing another playlist; leave it alone
                           syncService = false;
                       }
                       
                       if (syncService) {
                           radio.playlist.setPlaybackState(radio.audioService.getState());
                       }
                   }
                   
                   if (syncService) {
                       radio.audioService.setPlaylist(radio.playlist);
                       radio.audioService.syncPlaylist();
                   }
               }
	        	
	        	// Unlike the load branch, nothing is saved here, because the EXPAND request sent
	        	// by expandPlaylist already asks for saving after expanding.
	        	radio.updateListAdapter(radio.getListView());
	        	
		        if (start) {
		            radio.audioService.setPlaylist(radio.playlist);
		            radio.audioService.syncPlaylist();
    			}
	        }

            // Runs whether or not a playlist came back, so the spinner never outlives an expand
            // result.
            radio.hideRefreshProgress();

	    } else if ("com.mivorio.dev315366.app339857.Radio57102.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
	    } else if ("com.mivorio.dev315366.app339857.Radio57102.PlaylistManager.broadcast.ERROR".equals(action)) {
	        String statusString = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS");
	        if (statusString != null) {
	        // valueOf throws on an unknown status name; only ERROR_EXPANDING has an effect, and it
	        // ends the spinner started by expandPlaylist.
	        final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
            switch (status) {
                case ERROR_EXPANDING :
                	radio.hideRefreshProgress();
                	break;
                default :
                	break;
            }
	    	}
	    }
	}
    
}
