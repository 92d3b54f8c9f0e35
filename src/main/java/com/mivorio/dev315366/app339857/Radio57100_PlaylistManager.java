/*
 * Runs playlist work in a background IntentService queue: LOAD reads a saved playlist and checks
 * its age, EXPAND adds resource-defined tracks to the current playlist, and SAVE writes it to a
 * file. Results pass through a static playlist shared by the whole process, and every outcome goes
 * out as a broadcast that carries the status. setStatus mirrors each status into private shared
 * preferences, and the static helpers answer status questions from there without a running
 * instance. Cancellation comes through onStartCommand, which flags the store, the expander and
 * this instance while the worker thread is busy.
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

public class Radio57100_PlaylistManager extends IntentService {

	/**
	 * Process-wide playlist that LOAD and EXPAND replace on success and that SAVE and EXPAND read.
	 * getCurrentPlaylist and setCurrentPlaylist give other callers access to it.
	 */
	private static volatile Playlist sCurrentPlaylist;
	
	/**
	 * A new store is created for each load or save. onDestroy and onStartCommand touch it from the
	 * main thread, hence volatile.
	 */
	private volatile PlaylistStore mStorage;
	private volatile PlaylistExpander mExpander;
	
	/**
	 * Never reset once a CANCEL sets it. Every later LOAD or EXPAND on this instance therefore
	 * reports a cancel.
	 */
	private volatile boolean mCancelled;
	/**
	 * Mirrors the last setStatus call. Broadcasts read it for their STATUS extra, and onDestroy
	 * checks it before cancelling the store.
	 */
	private volatile PlaylistStatus mStatus;

	
	public Radio57100_PlaylistManager() {
		super("Radio57100_PlaylistManager");
		
		mStatus = PlaylistStatus.UNKNOWN;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Falls back to UNKNOWN when nothing has been stored. A stored value that is not a
	 * PlaylistStatus name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences sharedPref = context.getSharedPreferences("com.mivorio.dev315366.app339857.Radio57100.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPref != null) {
			String key = "STATUS";
			if (sharedPref.contains(key)) {
				status = PlaylistStatus.valueOf(sharedPref.getString(key, PlaylistStatus.UNKNOWN.name()));
			}
		}

		return status;
	}

	static Playlist getCurrentPlaylist() {
		return sCurrentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		sCurrentPlaylist = playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
	}

	@Override
	public void onDestroy() {
		// Kill what we created on the background thread if we can:
		if ((mStatus != PlaylistStatus.SAVING) && (mStorage != null)) {
			if (mStorage.isRunning() || mStorage.isPending()) {
				// Kill loading or saving
				mStorage.state = TaskState.CANCELLED;
			}
		}
		if (mExpander != null) {
			if (mExpander.isPending() || mExpander.isRunning()) {
				// Kill expanding
				mExpander.cancel();
			}
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app339857.Radio57100.PlaylistManager.action.LOAD".equals(action)) {
				
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME");
				// The default limit is 86400000 ms, or 24 hours. Zero or a negative value disables
				// the age check.
				final long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				// A filename that is null or empty never reaches the store; the request ends as
				// ERROR_LOADING.
				if ((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

					// This runs after loadPlaylist returns, so a cancel during the load replaces
					// whatever status it set with CANCELLED_LOADING.
					if (mCancelled || 
							(mStorage != null) && mStorage.isCancelled() || 
							(mExpander != null) && mExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist == null) {
						final String sDefaultCategory = "android.intent.category.DEFAULT";
						final Intent bi = new Intent();
						bi.setAction("com.mivorio.dev315366.app339857.Radio57100.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						bi.addCategory(sDefaultCategory);
						bi.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS", mStatus.name());
						bi.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(bi);
					} else {
						// playlist != null
						if (playlist != null) {
							final String sDefaultCategory = "android.intent.category.DEFAULT";
							final Intent bi = new Intent();
							bi.setAction("com.mivorio.dev315366.app339857.Radio57100.PlaylistManager.broadcast.PLAYLIST_LOADED");
							bi.addCategory(sDefaultCategory);
							// Updated before sendBroadcast so receivers reading getCurrentPlaylist
							// get the loaded playlist.
							sCurrentPlaylist = playlist;
							bi.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(bi);
						}
					}
				}
				
			} else if ("com.mivorio.dev315366.app339857.Radio57100.PlaylistManager.action.EXPAND".equals(action)) {
				// Expand sCurrentPlaylist 
				
				setStatus(PlaylistStatus.EXPANDING);

				Playlist expandedPlaylist = null;
				
				// Expansion needs a playlist from a previous LOAD or setCurrentPlaylist. Without
				// one, it reports ERROR_EXPANDING with neither filename nor id.
				Playlist playlist = sCurrentPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					final String playlistId = playlist.getId();
					
					// All four ids default to 0, for which getStringArray throws
					// Resources.NotFoundException, so each one must be supplied.
					final int filesResId = intent.getIntExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					boolean saveAfterExpanding = false;
					final String filename = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME");
					// A null filename passes this test, and savePlaylist later rejects it with
					// ERROR_SAVING. Only "" skips reading the flag.
					if (!("".equals(filename))) {
						saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}

					if (mCancelled) {
						expandedPlaylist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
					} else {
						if (playlist == null) {
							expandedPlaylist = null;
						} else {
							Resources res = getResources();
							if (res == null) {
								expandedPlaylist = null;
							} else {
								mExpander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
								if (mExpander == null) {
									expandedPlaylist = null;
								} else {
									String[] files = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] trackTypes = res.getStringArray(trackTypesResId);
									
									// The expander starts from the playlist's owner and existing
									// tracks, adds the four resource arrays, and returns the
									// result from build.
									expandedPlaylist = mExpander
											.with(playlist.getOwner())
											.withTracks(playlist.getTracks())
											.addTracks(files, titles, descriptions, trackTypes)
											.build();
								}
							}
						}
					}
							
					// Prevents a second ERROR broadcast when the cancel was already reported by
					// the earlier check.
					if (mStatus == PlaylistStatus.CANCELLED_EXPANDING) {
						// Already reported as cancelled before expanding began
					} else if (mCancelled || ((mExpander != null) && mExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						setStatus(PlaylistStatus.EXPANDED);
						
						// expandedPlaylist != null
						if (expandedPlaylist != null) {
							final String sDefaultCategory = "android.intent.category.DEFAULT";
							final Intent bi = new Intent();
							bi.setAction("com.mivorio.dev315366.app339857.Radio57100.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							bi.addCategory(sDefaultCategory);
							// The expanded playlist becomes current before the broadcast goes out.
							sCurrentPlaylist = expandedPlaylist;
							bi.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(bi);
						}
						
						// Saving follows the EXPANDED broadcast, so receivers see EXPANDED before
						// the save's own result.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
				}
				
			} else if ("com.mivorio.dev315366.app339857.Radio57100.PlaylistManager.action.SAVE".equals(action)) {
				// The status becomes SAVING before anything is checked. savePlaylist turns a
				// missing playlist or filename into ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				Playlist playlist = sCurrentPlaylist;
				final String filename = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
				
			} else if ("com.mivorio.dev315366.app339857.Radio57100.PlaylistManager.action.CANCEL".equals(action)) {

			}
		}
	}
	
	/**
	 * Gives back a playlist only for a successful, uncancelled load that is within the age limit;
	 * in all other cases it returns null. The reason is left in the status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		
		mStorage = new PlaylistStore();
		if (mStorage != null) {
			try {
				// Sampling now before the load means time spent reading does not count toward the
				// age.
				final long now = System.currentTimeMillis();

				mStorage.load(Radio57100_PlaylistManager.this, filename);
				if (mStorage.isCancelled() || mStorage.isFailed()) {
					// Cancelled or failed while loading
					if (!mStorage.isCancelled()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else if ((maxAgeMillisecs > 0) && 
						   (((now - mStorage.timestamp) < 0) || 
						    ((now - mStorage.timestamp) > maxAgeMillisecs))) {
					setStatus(PlaylistStatus.STALE);
				} else {
					playlist = mStorage.getPlaylist(Radio57100_PlaylistManager.this);
					setStatus(PlaylistStatus.FRESH);
				}
				
			} catch (FileNotFoundException fnfe) {
				// Playlist file not found
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * commit writes synchronously, so the new status is stored before the next broadcast and is
	 * visible to readStatus.
	 */
	private void setStatus(PlaylistStatus status) {
		mStatus = status;
		
		SharedPreferences sharedPref = getSharedPreferences("com.mivorio.dev315366.app339857.Radio57100.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			if (editor != null) {
				String key = "STATUS";
				String value = status.name();
				editor.putString(key, value);
				editor.commit();
			}
		}
	}
	
	/**
	 * STATUS is always included. FILENAME and PLAYLIST_ID are included only when non-null.
	 */
	private void broadcastError(String filename, String expandedPlaylistId) {
		final String sDefaultCategory = "android.intent.category.DEFAULT";
		final Intent bi = new Intent();
		bi.setAction("com.mivorio.dev315366.app339857.Radio57100.PlaylistManager.broadcast.ERROR");
		bi.addCategory(sDefaultCategory);
		bi.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS", mStatus.name());
		if (filename != null) {
			bi.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", filename);
		}
		if (expandedPlaylistId != null) {
			bi.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylistId);
		}
		sendBroadcast(bi);
	}

	/**
	 * Rejects a null playlist or a missing filename first. Otherwise it saves through a fresh
	 * store and ends as SAVED with PLAYLIST_SAVED, or as ERROR_SAVING with ERROR.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null) || (filename == null) || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {

			setStatus(PlaylistStatus.SAVING);

			// Replacing mStorage puts the save store where onDestroy finds it, and onDestroy skips
			// it while SAVING.
			mStorage = new PlaylistStore(playlist);

			if (mStorage == null) {
				// This shouldn't happen. Status should be left to be SAVING.
			} else {
				try {
					
					mStorage.save(Radio57100_PlaylistManager.this, filename);
					
					setStatus(PlaylistStatus.SAVED);

					final String sDefaultCategory = "android.intent.category.DEFAULT";
					final Intent bi = new Intent();
					bi.setAction("com.mivorio.dev315366.app339857.Radio57100.PlaylistManager.broadcast.PLAYLIST_SAVED");
					bi.addCategory(sDefaultCategory);
					bi.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(bi);

				} catch (IOException ioe) {
					ioe.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	// Also handle a cancel intent delivered by onStartCommand()
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Called on the main thread, so a CANCEL can flag running work immediately. The later call
		// to super still queues the CANCEL intent, which onHandleIntent ignores.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app339857.Radio57100.PlaylistManager.action.CANCEL".equals(action)) {
				mCancelled = true;
				if (mStorage != null) {
					mStorage.state = TaskState.CANCELLED;
				}
				if (mExpander != null) {
					mExpander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
