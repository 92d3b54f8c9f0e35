/*
 * Handles playlist work from intents queued to a single background worker. LOAD reads a saved
 * playlist when it is recent enough, EXPAND builds a larger playlist from the shared current one
 * plus string-array resources, and SAVE writes the current playlist out. Progress is kept both in
 * a field and in a private preferences file, which the static isLoading, isSaving and isExpanding
 * methods read. Outcomes are announced by broadcasts with filename, playlist ID or status extras.
 * A CANCEL intent is intercepted in onStartCommand before queuing and marks the active store and
 * expander cancelled.
 */
package com.mivorio.dev315366.app339857;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio57094_PlaylistManager extends IntentService {

	/**
	 * Static and volatile, so every instance and caller shares one playlist and sees the worker
	 * thread's writes.
	 */
	private static volatile Playlist currentPlaylist;
	/**
	 * Kept in step with the preferences value by setStatus. Error broadcasts copy it, so the
	 * status is always set before broadcasting.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * A new store is created for each load or save. The main thread reaches it through
	 * onStartCommand and onDestroy to mark it cancelled.
	 */
	private volatile PlaylistStore fileStore ;
	
	private volatile PlaylistExpander expander ;

	/**
	 * Only ever becomes true. After one CANCEL, this instance treats every later LOAD or EXPAND as
	 * cancelled.
	 */
	private volatile boolean cancelled;

	public Radio57094_PlaylistManager(){
        super("Radio57094_PlaylistManager");
    }
	
	static Playlist getCurrentPlaylist(){
		return currentPlaylist;
	}
	
	/**
	 * Returns a playlist only for a successful, fresh read. Otherwise it returns null, and the
	 * status shows STALE, NOT_FOUND or ERROR_LOADING, or stays LOADING after a cancelled read.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis){
		Playlist playlist = null;
		fileStore = new PlaylistStore();
		
		if (fileStore != null){
			try{
				// Read before loading, so a slow read does not make the file look older.
				final long currentTime = System.currentTimeMillis();
				fileStore.load(this, filename);
				if (fileStore.isCancelled() || fileStore.isFailed()){
					// cancelled or failed, nothing to hand back
					if (fileStore.isFailed()){
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
				else{
					// Freshness rule: maxAgeMillis of zero or below disables the check, and a
					// negative age from a future timestamp is stale. With a one-hour limit of
					// 3,600,000 ms, a file two hours old has age 7,200,000 and is reported STALE.
					long age = currentTime - fileStore.timestamp;
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)){
						setStatus(PlaylistStatus.STALE);
					}
					else{
						playlist = fileStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException fnfe){
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ioe){
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	static PlaylistStatus readStatus(ContextWrapper context){
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev315366.app339857.Radio57094.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null){
			if (prefs.contains("STATUS")){
				// valueOf throws IllegalArgumentException when the stored string is not a
				// PlaylistStatus name.
				result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}
	
	static void setCurrentPlaylist(Playlist c){
		currentPlaylist = c;
	}

	private void savePlaylist(final Playlist playlist, final String filename){
		// Null playlist, null filename or empty filename fall through to ERROR_SAVING. When the
		// name is null, the error broadcast omits the filename extra.
		if (playlist != null && filename != null && !"".equals(filename)){
			setStatus(PlaylistStatus.SAVING);

			fileStore = new PlaylistStore(playlist);
			if (fileStore != null){
				try{
					fileStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);

					Intent intent;
					intent = new Intent();
					intent.setAction("com.mivorio.dev315366.app339857.Radio57094.PlaylistManager." +
							"broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev315366.app339857." + "PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);
					// Skips the shared failure path, which handles both bad input and an
					// IOException thrown by save.
					return;
				}
				catch (IOException ioe){
					ioe.printStackTrace();

				}
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit writes synchronously, so readStatus called straight after returns this value.
	 */
	private void setStatus(PlaylistStatus s){
		status = s;
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339857.Radio57094.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null){
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null){
				editor.putString("STATUS", s.name());
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId){
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app339857.Radio57094.PlaylistManager." +
				"broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reports the last status set, so each caller records the failure or cancel status before
		// calling here.
		intent.putExtra("com.mivorio.dev315366.app339857." + "PlaylistManager.extra.STATUS", status.name());
		if (filename != null){
			intent.putExtra("com.mivorio.dev315366.app339857." + "PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null){
			intent.putExtra("com.mivorio.dev315366.app339857." + "PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		
		sendBroadcast(intent);
	}

	static boolean isExpanding(ContextWrapper context){
		PlaylistStatus s = readStatus(context);
		return (s == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * EXPANDING answers true here and in isSaving, so the service looks busy under either check
	 * while it expands.
	 */
	static boolean isLoading(ContextWrapper context){
		PlaylistStatus s = readStatus(context);
		return (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(ContextWrapper context){
		PlaylistStatus s = readStatus(context);
		return (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	} 
	
	@Override
    public void onDestroy() {
		// Pending or running stores are marked cancelled, except while SAVING, so an unfinished
		// write is not cut short.
		if (status != PlaylistStatus.SAVING && fileStore != null && (fileStore.isPending() || fileStore.isRunning())){
			fileStore.state = TaskState.CANCELLED;	
		}
		if (expander != null && (expander.isPending() || expander.isRunning())){
			expander.cancel();	
		}
		super.onDestroy();
    } 
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String action;

		if (intent != null) {
			action = intent.getAction();
			if ("com.mivorio.dev315366.app339857.Radio57094.PlaylistManager.action.LOAD".equals(action)){

				// Setting LOADING before the read lets isLoading report the work in progress.
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra("com.mivorio.dev315366.app339857." +
						"PlaylistManager.extra.FILENAME");
				// Defaults to one day, 86,400,000 ms, computed in int arithmetic without overflow.
				final long maxAge = intent.getLongExtra("com.mivorio.dev315366.app339857." +
						"PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);

				final Playlist result;

				if (filename != null && !"".equals(filename)){
					result = loadPlaylist(filename, maxAge);
					// Any sign of cancellation overrides the result: the CANCEL flag, a cancelled
					// store, or an expander still cancelled from an earlier EXPAND.
					if (cancelled || (fileStore != null && fileStore.isCancelled()) ||
							(expander != null && expander.isCancelled())){
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (result != null){
						if (result != null){
					        Intent i = new Intent();
					        i.setAction("com.mivorio.dev315366.app339857.Radio57094.PlaylistManager." +
									"broadcast.PLAYLIST_LOADED");
					        i.addCategory(Intent.CATEGORY_DEFAULT);
					        // The shared playlist is set before sending, so receivers of the
					        // loaded broadcast find it through getCurrentPlaylist.
					        setCurrentPlaylist(result);
							i.putExtra("com.mivorio.dev315366.app339857." + "PlaylistManager.extra.FILENAME", filename);
					        sendBroadcast(i);
							
						}

					}
					else{
						// Load returned nothing without being cancelled. Receivers learn why from
						// the status that loadPlaylist set.
						Intent i = new Intent();
						i.setAction("com.mivorio.dev315366.app339857.Radio57094.PlaylistManager." +
                                "broadcast.PLAYLIST_NOT_LOADED");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						i.putExtra("com.mivorio.dev315366.app339857." + "PlaylistManager.extra.STATUS", status.name());
						i.putExtra("com.mivorio.dev315366.app339857." + "PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(i);
					}
				}
				else{
					// No usable filename, so loading is not attempted.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.mivorio.dev315366.app339857.Radio57094.PlaylistManager.action.EXPAND".equals(action)){
				setStatus(PlaylistStatus.EXPANDING);

				// One snapshot of the shared playlist is used throughout, guarding against
				// setCurrentPlaylist changing it mid-expansion.
				final Playlist c= currentPlaylist;
				if (c != null){
					final String currentPlaylistId = c.getId();
					
					final Playlist result;
					// Absent extras give ID 0. getStringArray throws Resources.NotFoundException
					// for any ID that is not a string-array resource, so all four must be
					// supplied.
					final int filesResId = intent.getIntExtra("com.mivorio.dev315366.app339857." +
							"PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app339857." +
							"PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app339857." +
							"PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app339857." +
							"PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String fileName;
					final boolean saveAfterExpand;
					
					fileName = intent.getStringExtra("com.mivorio.dev315366.app339857." +
							"PlaylistManager.extra.FILENAME");

					// Saving needs the flag set and a name that is not empty. A null name passes
					// this test, and savePlaylist then reports ERROR_SAVING.
					if (!"".equals(fileName) && intent.getBooleanExtra("com.mivorio.dev315366.app339857." +
							"PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)){
						saveAfterExpand = true;
					}
					else{
						saveAfterExpand = false;
					}

					// A CANCEL received before this point ends the expansion early, and the return
					// skips everything that follows.
					if (cancelled){
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, c.getId());
						result = null;
						return;
					}
					else if (c != null){
						Resources resources = getResources();
						
						if (resources != null){
							expander = new PlaylistExpander(c.getId(), c.getTitle());
							
							if (expander != null){
								final String[] files;
								final String[] titles;
								final String[] descriptions;
								final String[] trackTypes;
				
								files = resources.getStringArray(filesResId);
								titles = resources.getStringArray(titlesResId);
								descriptions = resources.getStringArray(descriptionsResId);
								trackTypes = resources.getStringArray(trackTypesResId);
								
								// The new playlist keeps the current playlist's ID and title,
								// tracks, repeat mode and shuffle mode, then gets the resource
								// tracks added.
								result = expander.withTracks(c.getTracks()).setRepeatMode(c.getRepeatMode())
										.setShuffle(c.getPlaylistMode()).addTracks(files, titles, descriptions,
										trackTypes).build();
							}
							else{
								result = null;
							}
						}
						else{
							result = null;
						}
					}
					else{
						result = null;
					}
					
					// Repeated after building, because a CANCEL can land while the expander runs.
					if (cancelled || (expander != null && expander.isCancelled())){
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, (currentPlaylistId));
					}
					else if (result != null){
						setStatus(PlaylistStatus.EXPANDED);
						
						if (result != null){
					        Intent i = new Intent();
							i.setAction("com.mivorio.dev315366.app339857.Radio57094.PlaylistManager." +
	                                "broadcast.PLAYLIST_EXPANDED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before the expanded broadcast, so receivers reading the
							// shared playlist get the new one.
							setCurrentPlaylist(result);
							i.putExtra("com.mivorio.dev315366.app339857." + "PlaylistManager.extra.PLAYLIST_ID", result.getId());
							sendBroadcast(i);
						}
						
						// Runs after the expanded broadcast. The status then moves on from
						// EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
						if (saveAfterExpand){
							savePlaylist(result, fileName);
						}		
					}
					else{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, (currentPlaylistId));
					}
				}
				else{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev315366.app339857.Radio57094.PlaylistManager.action.SAVE".equals(action)){
				// Saves whichever playlist is current now. If there is none, savePlaylist ends in
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				final Playlist c = currentPlaylist;
				savePlaylist(c, intent.getStringExtra("com.mivorio.dev315366.app339857." +
						"PlaylistManager.extra.FILENAME"));
			}
			else if ("com.mivorio.dev315366.app339857.Radio57094.PlaylistManager.action.CANCEL".equals(action)){
				// cancelling is handled in onStartCommand
			}
			
		}
	}
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
		// Called on the main thread when the intent is delivered, so a cancel reaches a task
		// already running instead of waiting behind it in the queue.
		if (intent != null && "com.mivorio.dev315366.app339857.Radio57094.PlaylistManager.action.CANCEL".equals
				(intent.getAction())) {
			cancelled = true;
			if (fileStore != null){
				fileStore.state = TaskState.CANCELLED;	
			}
			if (expander != null){
				expander.cancel();	
			}
			// Without a start ID, stopSelf stops the service even if other start requests remain,
			// which leads to onDestroy.
			stopSelf();
		}
    	// CANCEL still goes to the queue, where onHandleIntent ignores it.
    	return super.onStartCommand(intent, flags, startId);
    }
}
