/*
 * Background service that loads, saves and expands a playlist, handling queued intents one at a
 * time on the IntentService worker thread and announcing each result with a broadcast.
 * onHandleIntent dispatches on the action: LOAD and SAVE use PlaylistStore, and EXPAND builds a
 * larger playlist with PlaylistExpander from string-array resources. The result of a load or
 * expand goes into the static currentPlaylist, the input of later SAVE and EXPAND requests, so one
 * of those, or setCurrentPlaylist, must run first. Each status change is persisted to private
 * shared preferences for the static query methods, and CANCEL is acted on in onStartCommand
 * instead of waiting in the queue.
 */
package com.mivorio.dev315366.app339857;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio57104_PlaylistManager extends IntentService {
	
	//	ACTIONS
	private static final String ACTION_LOAD
		= "com.mivorio.dev315366.app339857.Radio57104.PlaylistManager.action.LOAD";	
	private static final String ACTION_SAVE
		= "com.mivorio.dev315366.app339857.Radio57104.PlaylistManager.action.SAVE";	
	private static final String ACTION_EXPAND
		= "com.mivorio.dev315366.app339857.Radio57104.PlaylistManager.action.EXPAND";	
	private static final String ACTION_CANCEL
		= "com.mivorio.dev315366.app339857.Radio57104.PlaylistManager.action.CANCEL";	
		
    //	STATUS SHARED PREFERENCES
	private static final String PREFS_PLAYLIST_MANAGER
		= "com.mivorio.dev315366.app339857.Radio57104.PlaylistManager";
	/**
	 * Preference key under which setStatus stores the PlaylistStatus constant name and from which
	 * readStoredStatus reads it back for the static query methods.
	 */
	private static final String PREF_STATUS = "STATUS";
	
	//	BROADCASTS
	private static final String BROADCAST_PLAYLIST_LOADED
		= "com.mivorio.dev315366.app339857.Radio57104.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED
		= "com.mivorio.dev315366.app339857.Radio57104.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	
	private static final String BROADCAST_PLAYLIST_SAVED
		= "com.mivorio.dev315366.app339857.Radio57104.PlaylistManager.broadcast.PLAYLIST_SAVED";	
	
	private static final String BROADCAST_PLAYLIST_EXPANDED
		= "com.mivorio.dev315366.app339857.Radio57104.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	private static final String BROADCAST_ERROR
		= "com.mivorio.dev315366.app339857.Radio57104.PlaylistManager.broadcast.ERROR";
	
	//	EXTRAS
	private static final String EXTRA_FILENAME
		= "com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME";
	/**
	 * Maximum accepted age of a stored playlist for LOAD; an absent extra means 24 * 60 * 60 *
	 * 1000 = 86,400,000 ms, and zero or less accepts any age.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS
		= "com.mivorio.dev315366.app339857.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS
		= "com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS";
	
	/**
	 * These four extras hold ids of string-array resources used by EXPAND; an absent extra reads
	 * as 0.
	 */
	private static final String EXTRA_FILES_RES_ID
		= "com.mivorio.dev315366.app339857.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID
		= "com.mivorio.dev315366.app339857.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID
		= "com.mivorio.dev315366.app339857.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID
		= "com.mivorio.dev315366.app339857.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	/**
	 * Requests that EXPAND save its result under the FILENAME extra; it is false when absent.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING
		= "com.mivorio.dev315366.app339857.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Playlist id sent with the EXPANDED broadcast, and with expand errors as the id of the base
	 * playlist.
	 */
	private static final String EXTRA_PLAYLIST_ID
		= "com.mivorio.dev315366.app339857.PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * Written only by a CANCEL on the main thread and read on the worker thread, hence volatile;
	 * this class never clears it, so it stays set for the rest of this instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Last status passed to setStatus, kept in memory for broadcastError, the NOT_LOADED broadcast
	 * and onDestroy.
	 */
	private volatile PlaylistStatus status;
	
	/**
	 * A fresh store is created for each load or save and kept here so onStartCommand and onDestroy
	 * can mark it CANCELLED.
	 */
	private volatile PlaylistStore playlistStorage;
	private volatile PlaylistExpander playlistExpander;
	
	/**
	 * Shared across instances and threads; a successful load or expand sets it, and SAVE and
	 * EXPAND take it as input.
	 */
	private static volatile Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	
	/**
	 * The name is given to IntentService for its worker thread; status begins as UNKNOWN in
	 * memory, while the stored preference keeps an earlier value until setStatus runs.
	 */
	public Radio57104_PlaylistManager() {
		super("Radio57104_PlaylistManager");
		this.status = PlaylistStatus.UNKNOWN;
	}
	

	//	LOAD
	private Playlist loadPlaylist
				(final String fileName, final long maxAgeMillisecs) {
		// The playlist is returned only if the store neither was cancelled nor failed and its
		// timestamp is within the age limit; otherwise null comes back and status holds the
		// reason.
		Playlist playlist = null;
		
		this.playlistStorage = new PlaylistStore();
		if (this.playlistStorage == null) {
			return playlist;
		}
	
		try {
			// Reading the time before load measures age from the start of the request rather than
			// after the file has been read.
			final long timeNow = System.currentTimeMillis();
			this.playlistStorage.load(this, fileName);
			// A cancelled load returns null without changing the status, which stays LOADING as
			// set by onHandleIntent; a failed load returns null with ERROR_LOADING.
			if (!this.playlistStorage.isCancelled()
				&& !this.playlistStorage.isFailed()) {
				
				// For example, with the default limit of 86,400,000 ms a timestamp 7,200,000 ms
				// old gives FRESH, while one 90,000,000 ms old gives STALE; a negative age from a
				// future timestamp is STALE unless the limit is zero or less.
				final long age = timeNow
								- this.playlistStorage.timestamp;
				if (maxAgeMillisecs <= 0
					|| ((age >= 0) && (age <= maxAgeMillisecs))) {	
					playlist = this.playlistStorage.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);					
				} else {
					setStatus(PlaylistStatus.STALE);
				}
			} else if (this.playlistStorage.isFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} catch (final FileNotFoundException e) {
			// FileNotFoundException extends IOException, so it has to be caught first to report
			// NOT_FOUND instead of ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (final IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
	
		return playlist;
	}
	
	
	/**
	 * Returns the status stored by setStatus, possibly from another instance or an earlier run, or
	 * UNKNOWN when none is stored; an unrecognised stored name makes valueOf throw
	 * IllegalArgumentException.
	 */
	static PlaylistStatus readStoredStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus storedStatus = PlaylistStatus.UNKNOWN;		

		final SharedPreferences statusPrefs
			= contextWrapper.getSharedPreferences
					(Radio57104_PlaylistManager.PREFS_PLAYLIST_MANAGER,
						MODE_PRIVATE);
		if (statusPrefs != null) {
			if (statusPrefs.contains(Radio57104_PlaylistManager.PREF_STATUS)) {
				storedStatus = PlaylistStatus.valueOf
										(statusPrefs.getString
											(Radio57104_PlaylistManager.PREF_STATUS,
												PlaylistStatus.UNKNOWN.name()));
			}
		}
		return storedStatus;
	}
	
	
	/**
	 * Package-visible, letting other classes set the playlist that a later SAVE or EXPAND works
	 * on.
	 */
	static void setCurrentPlaylist(final Playlist currentPlaylist) {		
		Radio57104_PlaylistManager.currentPlaylist = currentPlaylist;
	}
	
	
	//	SAVE
	private void savePlaylist(final Playlist playlist, final String fileName) {
		// A null playlist, as when SAVE comes before any load, or a null or empty name gives
		// ERROR_SAVING and an error broadcast with no storage access.
		if ((playlist == null)
			|| (fileName == null)
			|| ("".equals(fileName)) ) {
			
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		
	  this.playlistStorage = new PlaylistStore(playlist);
	  if (this.playlistStorage == null) {
		  return;
	  }

	  try {
	  	this.playlistStorage.save(this, fileName);
			// SAVED is stored before the broadcast, so receivers querying the status see the
			// finished save.
			setStatus(PlaylistStatus.SAVED);
			
			//	Broadcast that the playlist was successfully SAVED
			final Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra
				(Radio57104_PlaylistManager.EXTRA_FILENAME, fileName);
			sendBroadcast(broadcastIntent);
			
		} catch (final IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}
	
	
	/**
	 * Sets the in-memory status and persists its name; commit returns only after writing, so the
	 * stored value is current before a following broadcast is sent.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		final SharedPreferences statusPrefs
			= this.getSharedPreferences
					(PREFS_PLAYLIST_MANAGER, MODE_PRIVATE);
		if (statusPrefs != null) {
			final SharedPreferences.Editor e = statusPrefs.edit();
			if (e != null) {
				e.putString(PREF_STATUS, status.name());
				e.commit();
			}
		}	
	}
	
	
	/**
	 * Broadcasts ERROR with the current status name, so the failing status must be set first; file
	 * name and playlist id extras are included only when non-null.
	 */
	private void broadcastError(final String fileName, final String playlistNoExpansionId) {
		//	Broadcast that an error occurred
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
		if (fileName != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistNoExpansionId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistNoExpansionId);
		}
		sendBroadcast(broadcastIntent);
	}
	
	
	//	STATIC METHODS TO QUERY DERIVED STATUS
	static boolean isExpanding(final ContextWrapper contextWrapper) {
		// Static checks on the stored status for any ContextWrapper; isLoading and isSaving also
		// return true while the status is EXPANDING.
		final PlaylistStatus storedStatus = readStoredStatus(contextWrapper);
		return (storedStatus == PlaylistStatus.EXPANDING);
	}
	
	
	static boolean isLoading(final ContextWrapper contextWrapper) {
		final PlaylistStatus storedStatus = readStoredStatus(contextWrapper);
		return ((storedStatus == PlaylistStatus.LOADING)
				|| (storedStatus == PlaylistStatus.EXPANDING));
	}
	
	
	static boolean isSaving(final ContextWrapper contextWrapper) {
		final PlaylistStatus storedStatus = readStoredStatus(contextWrapper);
		return ((storedStatus == PlaylistStatus.SAVING) 
				|| (storedStatus == PlaylistStatus.EXPANDING));
	}
	
	//	INTERMEDIATE SERVICE METHODS
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	
	@Override
	public void onDestroy() {
		// While status is not SAVING, an unfinished store task is marked CANCELLED on destroy,
		// which leaves a running save to complete; an unfinished expansion is cancelled in every
		// status.
		if (this.status != PlaylistStatus.SAVING) {
			if (this.playlistStorage != null) {
				if (this.playlistStorage.isRunning()
					|| this.playlistStorage.isPending()) {
					//	Cancel an operation that is still in progress
					this.playlistStorage.state = TaskState.CANCELLED;
				}
			}
		}
		
		if (this.playlistExpander != null) {
			if (this.playlistExpander.isRunning()
				|| this.playlistExpander.isPending()) {
				//	Cancel an expansion that is still in progress
				this.playlistExpander.cancel();
			}
		}
		
		super.onDestroy();
	}
	

	@Override
	protected void onHandleIntent(final Intent intent) {
		// Executes on the IntentService worker thread, one intent at a time; a null intent or an
		// unmatched action is ignored.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				
				// LOADING is stored before the extras are validated, so isLoading reports true for
				// the whole request, including one that fails validation.
				setStatus(PlaylistStatus.LOADING);
				final String fileName
				= intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillisecs
					= intent.getLongExtra
						(EXTRA_MAX_AGE_MILLISECS,
							(24 * 60 * 60 * 1000));
				if ((fileName != null)
						&& ("".equals(fileName) == false) ) {
					
					Playlist loadedPlaylist
						= loadPlaylist(fileName, maxAgeMillisecs);
					
					// A cancel overrides a loaded result, whether signalled by the flag, by a
					// CANCELLED store, or by a cancelled expander left over from an earlier EXPAND
					// in this instance.
					if (this.cancelled
						|| ((this.playlistStorage != null)
							&& this.playlistStorage.isCancelled())
						|| ((this.playlistExpander != null)
							&& this.playlistExpander.isCancelled())) {
						
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
						
					} else {					
						if (loadedPlaylist != null) {							
							if (loadedPlaylist != null) {
								//	Broadcast that the playlist was successfully LOADED
								final Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Setting the static playlist before sending means a receiver
								// calling getCurrentPlaylist sees the newly loaded one.
								setCurrentPlaylist(loadedPlaylist);
								broadcastIntent.putExtra
									(Radio57104_PlaylistManager.EXTRA_FILENAME, fileName);
								sendBroadcast(broadcastIntent);
							}
						} else {
							//	Broadcast that the playlist was NOT LOADED
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Reports the reason set by loadPlaylist, for example STALE, NOT_FOUND
							// or ERROR_LOADING.
							broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
							broadcastIntent.putExtra
								(Radio57104_PlaylistManager.EXTRA_FILENAME, fileName);
							sendBroadcast(broadcastIntent);
						}
					}
					
				} else {
					// A null or empty FILENAME extra fails the load before any storage access.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}			
			} else if (ACTION_SAVE.equals(action)) {
				
				setStatus(PlaylistStatus.SAVING);
				final String fileName
					= intent.getStringExtra(EXTRA_FILENAME);
				// Saves the current static playlist as it stands now; a null one makes
				// savePlaylist report ERROR_SAVING.
				savePlaylist(getCurrentPlaylist(), fileName);
				
			} else if (ACTION_CANCEL.equals(action)) {
				//	Already dealt with in onStartCommand()
			} else if (ACTION_EXPAND.equals(action)) {
				
				setStatus(PlaylistStatus.EXPANDING);
				
				// Taking the base playlist once keeps the expansion on a fixed input even if
				// another thread calls setCurrentPlaylist meanwhile.
				final Playlist basePlaylist = Radio57104_PlaylistManager.currentPlaylist;
				Playlist expandedPlaylist = null;
				String playlistNoExpansionId = null;
				
				if (basePlaylist != null) {
					playlistNoExpansionId = basePlaylist.getId();
					
					final int filesResId
						= intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId
						= intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId
						= intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId
						= intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					final String fileName
						= intent.getStringExtra(EXTRA_FILENAME);
					
					// Both a true SAVE_AFTER_EXPANDING extra and a non-empty name are needed; a
					// missing FILENAME extra is null, passes this test, and then leads to
					// ERROR_SAVING in savePlaylist.
					final boolean saveAfterExpanding
						= ((!"".equals(fileName))
								&& intent.getBooleanExtra
									(EXTRA_SAVE_AFTER_EXPANDING, false));
					
					// Only a cancel that arrived before the build is caught here; a later one
					// is caught by the check after the build.
					if (this.cancelled) {
					
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.getId());
						return;
					} else if (basePlaylist != null) {
						
						final Resources res = getResources();
						if (res != null) {
							this.playlistExpander
							= new PlaylistExpander
							(basePlaylist.getId(), basePlaylist.getTitle());
							
							if (this.playlistExpander != null) {
								// A resource-id extra left at 0 names no resource, so
								// getStringArray throws Resources.NotFoundException, which nothing
								// here catches.
								final String[] files = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descriptions = res.getStringArray(descriptionsResId);
								final String[] trackTypes = res.getStringArray(trackTypesResId);
								
								// Starts from the base tracks, appends the tracks built from the
								// four arrays, and build yields the playlist stored in
								// expandedPlaylist.
								expandedPlaylist
									= this.playlistExpander
											.withTracks(basePlaylist.getTracks())
												.addTracks(files, titles, descriptions, trackTypes)
													.build();
							}
						}
					}
					
					// The second check catches a CANCEL that reached the main thread during the
					// build; the result is then discarded and currentPlaylist still holds the base
					// playlist.
					if (this.cancelled || ((this.playlistExpander != null)
						&& this.playlistExpander.isCancelled())) {
						
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistNoExpansionId);
						
					} else if (expandedPlaylist != null) {
					
						setStatus(PlaylistStatus.EXPANDED);
						
						if (expandedPlaylist != null) {
							//	Broadcast that the playlist was successfully EXPANDED
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist becomes current before the broadcast, so
							// receivers read it rather than the base one.
							setCurrentPlaylist(expandedPlaylist);
							broadcastIntent.putExtra
								(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
						
						// When saving follows, status goes from EXPANDED to SAVING and then SAVED
						// or ERROR_SAVING, and the EXPANDED broadcast precedes the SAVED or ERROR
						// one.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, fileName);
						}
						
					} else {					
						//	Broadcast that the playlist was NOT EXPANDED
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistNoExpansionId);
					}
					
				} else {	
					// Without a current playlist nothing can be expanded, and the error broadcast
					// lacks the id extra because playlistNoExpansionId is still null.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistNoExpansionId);
				}
			}
		}
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {	
		// Runs on the main thread before queuing, so a CANCEL reaches a task that is already in
		// progress rather than waiting behind it.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			this.cancelled = true;
			
			//	Cancel in-progress operations
			if (this.playlistStorage != null) {
				this.playlistStorage.state = TaskState.CANCELLED;
			}
			if (this.playlistExpander != null) {
				this.playlistExpander.cancel();
			}
			// stopSelf without an id stops the service regardless of queued intents, and onDestroy
			// then cancels whatever is still unfinished.
			stopSelf();
		}
		
		// Passing the CANCEL intent to super still queues it, and onHandleIntent then does nothing
		// with it.
		return super.onStartCommand(intent, flags, startId);
	}

}
