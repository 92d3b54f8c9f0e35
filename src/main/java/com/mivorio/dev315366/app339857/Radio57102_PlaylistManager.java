/*
 * Does the same jobs as the other playlist manager, but under its own preference file and its own
 * action and broadcast names. LOAD reads a stored playlist and keeps it only if it is young
 * enough, and EXPAND adds tracks from four string-array resources to the current playlist and can
 * then save it. SAVE writes the current playlist to a file. Each job goes through setStatus, which
 * updates the field and the preferences that the static is-checks read. A CANCEL intent sets the
 * cancelled flag on the main thread, and the worker checks it before and after long steps.
 */
package com.mivorio.dev315366.app339857;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio57102_PlaylistManager extends IntentService {
	/**
	 * broadcastError and the not-loaded broadcast read this field, so setStatus must run before
	 * them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	/**
	 * Written in onStartCommand on the main thread and read by the worker thread. Nothing shown
	 * here clears it, so every later job in this instance ends as cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * Static, so it is kept across service instances. LOAD and EXPAND write it, and EXPAND and
	 * SAVE read it.
	 */
	private static volatile Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	public Radio57102_PlaylistManager() {
		super("Radio57102_PlaylistManager");
	}
	

	/**
	 * Returns the stored playlist only when it is fresh, and null otherwise. The reason for a null
	 * is left in status: STALE, NOT_FOUND, ERROR_LOADING, or still LOADING when the store was
	 * cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		
		// Kept in the field so a CANCEL handled on the main thread can mark this load's store as
		// cancelled.
		store = new PlaylistStore();
		
		try {
			if (store != null) {
				// Taken before the load, so the age is measured from when the request started.
				long now = System.currentTimeMillis();

				store.load(this, filename);
				
				if (!store.isCancelled() && !store.isFailed()) {
					long age = now - store.timestamp;
					
					// For example, with maxAge 3600000 and a store timestamp 5400000 ms before
					// now, age is over the limit, so the result is STALE and null is returned. A
					// maxAge of zero or less accepts any age.
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						playlist = store.getPlaylist(this);
						
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (store.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return playlist;
	}


	/**
	 * Returns UNKNOWN until setStatus has stored a value. An unknown stored name makes valueOf
	 * throw.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev315366.app339857.Radio57102.PlaylistManager", Context.MODE_PRIVATE);
		
		if (prefs != null && prefs.contains("STATUS"))
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// Anything but a non-null playlist and a non-empty filename ends in ERROR_SAVING.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			
			store = new PlaylistStore(playlist);

			try {
				if (store != null) {
					store.save(this, filename);

					setStatus(PlaylistStatus.SAVED);

					Intent intent = new Intent();
					intent.setAction("com.mivorio.dev315366.app339857.Radio57102.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", filename);

					sendBroadcast(intent);
					
					// Skips the error status below after a successful save.
					return;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * The field is set first so that later broadcasts include this status. commit() writes
	 * synchronously, so readStatus sees it immediately.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev315366.app339857.Radio57102.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("STATUS", status.name());
				edit.commit();
			}
		}
	}
	
	/**
	 * The intent always carries the current status. The filename and ID are included only when
	 * they are not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		
		intent.setAction("com.mivorio.dev315366.app339857.Radio57102.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS", status.name());

		if (filename != null)
			intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", filename);

		if (playlistId != null)
			intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.PLAYLIST_ID", playlistId);

		sendBroadcast(intent);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING ;
	}

	/**
	 * EXPANDING also counts here and in isSaving, since an expand can go on to save.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Only a load is marked cancelled on destroy. A store that is saving is left to finish.
		if (status != PlaylistStatus.SAVING && store != null && 
				(store.isPending() || store.isRunning()))
			store.state = TaskState.CANCELLED;

		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String playlistId;

		if (intent != null) {
			final String action = intent.getAction();

			if ("com.mivorio.dev315366.app339857.Radio57102.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME");
				
				// Defaults to one day when the caller gives no maximum age.
				long maxAge = intent.getLongExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					
					// A cancel received during the load, through the flag, the store or an earlier
					// expander, turns the result into CANCELLED_LOADING, even if a playlist was
					// returned.
					if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							Intent broadcast = null;
							
							if (playlist != null) {
								broadcast = new Intent();
								broadcast.setAction("com.mivorio.dev315366.app339857.Radio57102.PlaylistManager.broadcast.PLAYLIST_LOADED");
							}
									
							if (broadcast != null) {
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								
								// Set before the broadcast, so receivers can read the loaded
								// playlist at once.
								currentPlaylist = playlist;
								
								broadcast.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", filename);
								
								sendBroadcast(broadcast);
							}
						} else {
							Intent broadcast = new Intent();

							broadcast.setAction("com.mivorio.dev315366.app339857.Radio57102.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The status is one of STALE, NOT_FOUND or ERROR_LOADING, or still
							// LOADING after a store cancel.
							broadcast.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS", status.name());
							broadcast.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", filename);
									
							sendBroadcast(broadcast);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev315366.app339857.Radio57102.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// Takes a snapshot of the shared playlist. With no playlist present, the result is
				// ERROR_EXPANDING with no ID.
				Playlist playlist = currentPlaylist;
				playlistId = null;
				
				if (playlist != null) {
					playlistId = playlist.getId();
					
					final int filesResId = intent.getIntExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME");
					// Only an empty filename disables the save at this point. A null filename
					// reaches savePlaylist and ends in ERROR_SAVING.
					boolean saveAfter = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						
						playlist = null;
						return;
					} else if (playlist != null) {
						Resources res = getResources();
						
						if (res != null) {
							// Created before the arrays are read, so a CANCEL that arrives during
							// the build can call cancel() on it.
							expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
							
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);

								
								playlist = expander
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					} else {
						playlist = null;
					}
					
					// A second cancel check covers a CANCEL that arrived while the expander was
					// building.
					if (cancelled || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						Intent broadcast = null;

						if (playlist != null) {
							broadcast = new Intent();		
							broadcast.setAction("com.mivorio.dev315366.app339857.Radio57102.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						}
								
						if (broadcast != null) {
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist becomes the current one, so a SAVE that
							// follows writes the expanded version.
							currentPlaylist = playlist;
							broadcast.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcast);
						}
						
						// Saving only after the EXPANDED broadcast keeps the statuses in the order
						// EXPANDED, SAVING, then the save result.
						if (saveAfter)
							savePlaylist(playlist, filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev315366.app339857.Radio57102.PlaylistManager.action.SAVE".equals(action)) {
				// This SAVING is persisted even when savePlaylist rejects its input and moves
				// straight to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME"));
			} else if ("com.mivorio.dev315366.app339857.Radio57102.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
				;
			}
		}
	}

	/**
	 * Called on the main thread as each intent arrives, before it waits in the worker queue, so a
	 * cancel reaches the job that is already running.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int returnCode;
		
		if (intent != null) {
			String action = intent.getAction();
			
			if ("com.mivorio.dev315366.app339857.Radio57102.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				
				if (store != null)
					store.state = TaskState.CANCELLED;
				
				if (expander != null)
					expander.cancel();

				stopSelf();
			}
		}

		// The CANCEL intent is still queued. onHandleIntent later does nothing with it.
		returnCode = super.onStartCommand(intent, flags, startId);
		
		return returnCode;
	}
}
