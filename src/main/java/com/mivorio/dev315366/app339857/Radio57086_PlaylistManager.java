/*
 * Handles playlist load, save and expand requests in turn on the IntentService worker thread and
 * announces each result by broadcast. Each step records a PlaylistStatus through setStatus, which
 * also writes it to private preferences, so readStatus and the static is... checks can report
 * progress without the service. A successful load or expand replaces the static currentPlaylist,
 * which SAVE and EXPAND then read, so both need an earlier LOAD, EXPAND or setCurrentPlaylist.
 * CANCEL is handled in onStartCommand on the main thread, where it flags the running store or
 * expander while the worker is still busy.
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

public class Radio57086_PlaylistManager extends IntentService {
	
	/**
	 * Volatile because onStartCommand and onDestroy read and write these on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	volatile private PlaylistStatus status = PlaylistStatus.UNKNOWN;
	volatile private PlaylistExpander expander = null;
	volatile private PlaylistStore cache = null;
	volatile private boolean cancelled = false;
	
	/**
	 * Static so the playlist survives this service instance, which IntentService destroys once no
	 * intents are left.
	 */
	private static volatile Playlist currentPlaylist = null;		

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns null unless the stored playlist is fresh. A store that is cancelled leaves status
	 * at LOADING.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		Playlist playlist = null;

		cache = new PlaylistStore();
		if (cache != null) {
			try {
				final long currentTime = System.currentTimeMillis();
				cache.load(this, filename);
				if (!cache.isCancelled() && !cache.isFailed()) {
					final long age = currentTime - cache.timestamp;								
					// With the default maximum of 86,400,000 ms, a store stamped 90,000,000 ms ago
					// gives an age of 90,000,000, which exceeds it and yields STALE. A negative
					// age from a future timestamp is also STALE, and a maximum of 0 or less
					// disables the check.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {																
						playlist = cache.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (cache.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				// This catch must precede the IOException one, since FileNotFoundException is its
				// subclass and would otherwise be reported as ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}			
		}

		return playlist;
	}
	
	/**
	 * Reads what setStatus last persisted to this preferences file, so it works with no running
	 * service. It returns UNKNOWN before any request, and it keeps the last value after the
	 * service stops.
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		final SharedPreferences sharedPrefs = 
				contextWrapper.getSharedPreferences("com.mivorio.dev315366.app339857.Radio57086.PlaylistManager", 
						Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			if (sharedPrefs.contains("STATUS")) {
				final String savedValue = sharedPrefs.getString("STATUS", 
						PlaylistStatus.UNKNOWN.name());
				// The getString default is not reached because contains was checked. valueOf
				// throws IllegalArgumentException for an unknown name.
				status = PlaylistStatus.valueOf(savedValue);
			}
		}
		
		return status;
	}

	public Radio57086_PlaylistManager() {
		// The name is used for the IntentService worker thread.
		super("Radio57086_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
    public void onDestroy() {
		
		// Don't cancel tasks if saving has been requested or if no tasks appear to be running.
		if (status != PlaylistStatus.SAVING && cache != null &&
				(cache.isPending() || cache.isRunning())) {
			cache.state = TaskState.CANCELLED;
		}
		// The expander is cancelled even when the status is SAVING, unlike the store.
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {			
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app339857.Radio57086.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is persisted before the filename check, so a missing name goes straight
				// on to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				final String playlistFilename = 
						intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME");
				// The default of 24 * 60 * 60 * 1000 is 86,400,000 ms, one day. Zero or less
				// switches off the age check in loadPlaylist.
				final long maxAgeMillis = 
						intent.getLongExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.MAX_AGE_MILLISECS", 
								(long) (24 * 60 * 60 * 1000));
				
				final Playlist loadedPlaylist;
				if (playlistFilename != null && !"".equals(playlistFilename)) {
					loadedPlaylist = loadPlaylist(playlistFilename, maxAgeMillis);					
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFilename, null);
					return;
				}

				// Checked after the load returns, since onStartCommand may set these flags on the
				// main thread during it. A cancelled store lands here even though loadPlaylist
				// left the status at LOADING.
				if (cancelled || (cache != null && cache.isCancelled()) || 
						(expander != null && expander.isCancelled())) {
					// Loading was cancelled.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(playlistFilename, null);
				}
				else {
					if (loadedPlaylist != null) {
						if (loadedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev315366.app339857.Radio57086.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Assigned before sendBroadcast, so receivers calling
							// getCurrentPlaylist get the new playlist.
							currentPlaylist = loadedPlaylist;
							broadcastIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", playlistFilename);
							sendBroadcast(broadcastIntent);
						}
					}
					else {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.mivorio.dev315366.app339857.Radio57086.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// STATUS tells receivers why nothing was loaded, e.g. STALE, NOT_FOUND or
						// ERROR_LOADING from loadPlaylist.
						broadcastIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", playlistFilename);
						sendBroadcast(broadcastIntent);
					}
				}
			}
			else if ("com.mivorio.dev315366.app339857.Radio57086.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String playlistFilename =
						intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME");
				// Uses whatever currentPlaylist holds at this moment. If it is null, savePlaylist
				// reports ERROR_SAVING.
				savePlaylist(currentPlaylist, playlistFilename);
			}
			else if ("com.mivorio.dev315366.app339857.Radio57086.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist expandedPlaylist;
				// Copied to a local once, so a concurrent setCurrentPlaylist cannot change the
				// playlist mid-expansion.
				final Playlist playlistToExpand = currentPlaylist;
				final String playlistToExpandId;
				if (playlistToExpand != null) {
					playlistToExpandId = playlistToExpand.getId();
					// Any missing extra leaves its ID at 0, so all four string-array resource IDs
					// must be supplied by the caller.
					final int filesResId = 
							intent.getIntExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = 
							intent.getIntExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = 
							intent.getIntExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId =
							intent.getIntExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String saveFilename = 
							intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME");
					final boolean savePlaylist;
					// An empty filename disables saving. A null one still reads the flag, after
					// which savePlaylist reports ERROR_SAVING.
					if ("".equals(saveFilename)) {
						savePlaylist = false;
					}
					else {
						savePlaylist = 
							intent.getBooleanExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
									false);
					}
					// A CANCEL received before this point stops the request before an expander
					// exists.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.getId());
						expandedPlaylist = null;
						return;
					}
					else {
						if (playlistToExpand != null) {
							final Resources r = getResources();
							if (r != null) {
								expander = 
										new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getTitle());
								if (expander == null) {
									expandedPlaylist = null;
								}
								else {
									final String[] files = r.getStringArray(filesResId);
									final String[] titles = r.getStringArray(titlesResId);
									final String[] descriptions = r.getStringArray(descriptionsResId);
									final String[] trackTypes = r.getStringArray(trackTypesResId);
									
									// The expanded playlist starts from the tracks and owner of
									// the current one, then gains the tracks described by the four
									// arrays.
									expandedPlaylist = 
										expander.withTracks(playlistToExpand.getTracks()).
											with(playlistToExpand.getOwner()).
											addTracks(files, titles, descriptions, trackTypes).												
											build();
								}
							}
							else {
								expandedPlaylist = null;
							}
						}
						else {
							expandedPlaylist = null;
						}
					}
					// Rechecked because expander.cancel may be called from onStartCommand or
					// onDestroy while build is running.
					if (cancelled || (expander != null && expander.isCancelled())) {
						// Expanding was cancelled.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpandId);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev315366.app339857.Radio57086.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
						
						// Saving happens after the EXPANDED broadcast, so the status then passes
						// through SAVING to SAVED or ERROR_SAVING.
						if (savePlaylist) {
							savePlaylist(expandedPlaylist, saveFilename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistToExpandId);
					}
				}
				else {
					// With no current playlist, the error broadcast includes neither a filename
					// nor a playlist ID.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev315366.app339857.Radio57086.PlaylistManager.action.CANCEL".equals(action)) {
				// Handled in onStartCommand().
			}
		}
	}

	/**
	 * Called for SAVE and after EXPAND. A null playlist, a null or empty filename, or an
	 * IOException from the store all lead to ERROR_SAVING and an error broadcast with the
	 * filename. Success stores SAVED and sends PLAYLIST_SAVED.
	 */
	private void savePlaylist(final Playlist playlistToSave, final String saveFilename) {
		boolean successfullySaved = false;
		
		if (playlistToSave != null && saveFilename != null && !"".equals(saveFilename)) {
				
			setStatus(PlaylistStatus.SAVING);
			
			// The new store becomes the one that CANCEL and onDestroy act on. onDestroy skips it
			// while the status is SAVING.
			cache = new PlaylistStore(playlistToSave);
			if (cache != null) {								
				try {
					if (false) {
						throw new IOException();
					}
					cache.save(this, saveFilename);
					
					successfullySaved = true;
					
					setStatus(PlaylistStatus.SAVED);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mivorio.dev315366.app339857.Radio57086.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);												
					broadcastIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", saveFilename);
					sendBroadcast(broadcastIntent);
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		if (!successfullySaved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(saveFilename, null);
		}
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// IntentService processes queued intents one at a time on its worker thread, so a
			// CANCEL left to onHandleIntent would wait until the task it targets had finished.
			// Handling it here on the main thread flags the store and expander immediately.
			if ("com.mivorio.dev315366.app339857.Radio57086.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				cancelled = true;				
				if (cache != null) {
					cache.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
       // The CANCEL intent is still passed to super and queued. If it is handled, onHandleIntent
       // does nothing with it.
       return super.onStartCommand(intent, flags, startId);
    }
	
	/**
	 * Sets the field and persists the name with commit, which writes synchronously on this thread,
	 * so a readStatus made right afterwards sees the new value.
	 */
	private void setStatus(final PlaylistStatus newStatus) {
		status = newStatus;
		
		SharedPreferences sharedPrefs = getSharedPreferences("com.mivorio.dev315366.app339857.Radio57086.PlaylistManager", MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * Includes the current status, so callers must set the failure status first. The second
	 * argument becomes the PLAYLIST_ID extra, and callers pass playlist IDs. Null arguments are
	 * left out.
	 */
	private void broadcastError(final String saveFilename, final String saveplaylistTitle) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev315366.app339857.Radio57086.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS", status.name());
		if (saveFilename != null) {
			broadcastIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", saveFilename);
		}
		if (saveplaylistTitle != null) {
			broadcastIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.PLAYLIST_ID", saveplaylistTitle);
		}
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * These checks read the persisted status. If the process dies mid-task, a value such as
	 * EXPANDING stays stored and keeps deciding their answers until another request changes it.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.EXPANDING);
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Radio57086_PlaylistManager.currentPlaylist = playlist;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
}
