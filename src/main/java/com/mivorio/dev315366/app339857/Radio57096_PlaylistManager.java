/*
 * Runs playlist jobs in order on a worker thread: LOAD reads a stored playlist and accepts it only
 * within a maximum age, EXPAND turns the current playlist into a fuller one using four
 * string-array resources, SAVE writes the current playlist to a file, and CANCEL interrupts work
 * in progress. Results go into the static currentPlaylist, which other code reads with
 * getCurrentPlaylist. Each stage writes a PlaylistStatus to a field and to private preferences,
 * and static helpers read it back from there. Results are announced with broadcasts that carry
 * filename, status or playlist id extras.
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

public class Radio57096_PlaylistManager extends IntentService 
{
	
	/**
	 * Most recent status from setStatus; volatile because the worker thread writes it and
	 * onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Store used by the load or save in progress; each call makes a new one, and a cancel or
	 * onDestroy may mark it cancelled.
	 */
	private volatile PlaylistStore storage;
	private volatile PlaylistExpander expander;
	
	/**
	 * Raised on the main thread when a CANCEL intent arrives and polled by onHandleIntent between
	 * steps.
	 */
	private volatile boolean cancelRequested;
	
	/**
	 * Shared across service instances; LOAD, EXPAND and setCurrentPlaylist write it, and EXPAND
	 * and SAVE read it as their input.
	 */
	private static volatile Playlist currentPlaylist;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	public Radio57096_PlaylistManager() 
	{
		// IntentService uses this name for its worker thread.
		super("Radio57096_PlaylistManager");
	}

	
	/**
	 * Gives back the stored playlist or null; when it returns null, status holds the cause
	 * (ERROR_LOADING, STALE or NOT_FOUND), unless the load was cancelled, in which case status
	 * stays as the caller left it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;
		
		storage = new PlaylistStore();
		if(storage == null) {
			return null;
		}
		
		try {
			// The clock is read before the load, so a slow load does not make the playlist look
			// older.
			long currentTime = System.currentTimeMillis();
			
			storage.load(this, filename);

			if(storage.isFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}

			if(!storage.isCancelled() && !storage.isFailed()) {
			
				// age of the stored playlist
				long age = currentTime - storage.timestamp;
				
				// With a limit of 86400000 ms, a playlist saved 30 hours ago has an age of
				// 108000000, which is over the limit, so it becomes STALE; a timestamp ahead of
				// the clock gives a negative age and is refused as well.
				if(maxAgeMillis > 0) {
					if(age < 0 || age > maxAgeMillis) {
						setStatus(PlaylistStatus.STALE);
						return null;
					}
				}
				
				playlist = storage.getPlaylist(this);
				
				setStatus(PlaylistStatus.FRESH);
				
			}
			
		}
		catch(FileNotFoundException ex) {
			// FileNotFoundException is caught before the wider IOException so that a missing file
			// is reported as NOT_FOUND instead of ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch(IOException iox) {
			iox.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
		
	}
	
	/**
	 * Returns the status stored by setStatus, or UNKNOWN if none has been stored; the preferences
	 * name and key must stay in step with setStatus. valueOf throws IllegalArgumentException on
	 * text that is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev315366.app339857.Radio57096.PlaylistManager", Context.MODE_PRIVATE);
		if(prefs != null) {
			if(prefs.contains("STATUS")) {
				String value = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(value);
			}
		}
		return status;
		}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * Persists the playlist under filename, then sends PLAYLIST_SAVED on success or ERROR on
	 * failure; a null playlist, or a null or empty filename, is rejected immediately with
	 * ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if(playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		// Status is SAVING during the write, so onDestroy leaves this store running.
		setStatus(PlaylistStatus.SAVING);
		
		storage = new PlaylistStore(playlist);
		if(storage == null) {
			return;
		}
		
		try {
			storage.save(this, filename);
			
			// SAVED is recorded before the broadcast so receivers reading the status see the final
			// value.
			setStatus(PlaylistStatus.SAVED);
			
			Intent broadcast = new Intent();
			
			broadcast.setAction("com.mivorio.dev315366.app339857.Radio57096.PlaylistManager.broadcast.PLAYLIST_SAVED");
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			
			broadcast.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", filename);
			
			sendBroadcast(broadcast);
			
		}
		catch(IOException iox) {
			iox.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		
	}

	

	/**
	 * commit writes synchronously, so a readStatus call right after this returns sees the new
	 * value; the write blocks the calling thread.
	 */
	private void setStatus(PlaylistStatus status)
	{
		
		this.status = status;
		
		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev315366.app339857.Radio57096.PlaylistManager", Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();	
			}
		}
		
	}
	
	/**
	 * The ERROR broadcast carries the current status name, so callers set the failure status
	 * beforehand; the filename and playlist id extras are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcast = new Intent();
		
		broadcast.setAction("com.mivorio.dev315366.app339857.Radio57096.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		
		broadcast.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS", status.name());
		
		if(filename != null) {
			broadcast.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", filename);
		}
		
		if(playlistId != null) {
			broadcast.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}

		sendBroadcast(broadcast);
		
	}
	
	/**
	 * These checks use the persisted status, so any ContextWrapper can ask about progress without
	 * a reference to the service.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = Radio57096_PlaylistManager.readStatus(context);
		return (
			status == PlaylistStatus.EXPANDING
		);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = Radio57096_PlaylistManager.readStatus(context);
		return (
			status == PlaylistStatus.LOADING
			||
			status == PlaylistStatus.EXPANDING
		);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = Radio57096_PlaylistManager.readStatus(context);
		return (
			status == PlaylistStatus.SAVING 
			||
			status == PlaylistStatus.EXPANDING
		);
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
	}

	/**
	 * A store is cancelled only when status is not SAVING, so a write in progress is allowed to
	 * finish; an expansion that is pending or running is cancelled regardless.
	 */
	@Override
	public void onDestroy() 
	{
		
		if(status != PlaylistStatus.SAVING) {
			if(storage != null) {
				if(storage.isPending() || storage.isRunning()) {
					storage.state = TaskState.CANCELLED;
				}
			}
		}
		
		if(expander != null) {
			if(expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		
		super.onDestroy();
		
	}

	/**
	 * Called on the worker thread for each queued intent in turn; the action string selects the
	 * branch.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if(intent == null) {
			return;
		}
		
		String action = intent.getAction();
		
		if("com.mivorio.dev315366.app339857.Radio57096.PlaylistManager.action.LOAD".equals(action)) 
		{
			
			// Setting LOADING before the filename check lets isLoadingOrExpanding report true for
			// the whole request.
			setStatus(PlaylistStatus.LOADING);
			
			String filename = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME");
			
			// With no extra the limit is 86400000 ms, or 24 hours; a value of 0 or less accepts a
			// playlist of any age.
			long maxAgeMillis = intent.getLongExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

			if(filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			Playlist playlist = loadPlaylist(filename, maxAgeMillis);
			
			// A cancel during the load discards any result, and CANCELLED_LOADING replaces the
			// status that loadPlaylist set.
			if(cancelRequested || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			if(playlist != null) {
				if(playlist != null) {
					Intent broadcast = new Intent();

					broadcast.setAction("com.mivorio.dev315366.app339857.Radio57096.PlaylistManager.broadcast.PLAYLIST_LOADED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					
					// Assigned before broadcasting so receivers can fetch the new playlist through
					// getCurrentPlaylist.
					currentPlaylist = playlist;
				
					broadcast.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", filename);

					sendBroadcast(broadcast);
				}
			}
			else {
				Intent broadcast = new Intent();

				broadcast.setAction("com.mivorio.dev315366.app339857.Radio57096.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);

				// The status extra explains the failure, for example STALE or NOT_FOUND as left by
				// loadPlaylist.
				broadcast.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS", status.name());

				broadcast.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", filename);

				sendBroadcast(broadcast);
			}
			
		}
		else if("com.mivorio.dev315366.app339857.Radio57096.PlaylistManager.action.EXPAND".equals(action)) 
		{

			// The input is currentPlaylist, so it must first be filled by LOAD or
			// setCurrentPlaylist; without it this branch ends with ERROR_EXPANDING.
			setStatus(PlaylistStatus.EXPANDING);

			Playlist playlist = null;
			
			Playlist unexpandedPlaylist = currentPlaylist;
			if(unexpandedPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			
			// Captured now so that error broadcasts sent after the expander runs still name the
			// input playlist.
			final String unexpandedPlaylistId = unexpandedPlaylist.getId();
			
			// Each resource id defaults to 0, which names no resource, so the caller has to supply
			// all four.
			int filesResId = intent.getIntExtra(
				"com.mivorio.dev315366.app339857.PlaylistManager.extra.FILES_RES_ID", 0
			);
			int titlesResId = intent.getIntExtra(
				"com.mivorio.dev315366.app339857.PlaylistManager.extra.TITLES_RES_ID", 0
			);
			int descriptionsResId = intent.getIntExtra(
				"com.mivorio.dev315366.app339857.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0
			);
			int trackTypesResId = intent.getIntExtra(
				"com.mivorio.dev315366.app339857.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0
			);
			
			String filename = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME");
			// An empty filename disables the save after expanding; a null filename does not
			// disable it, and savePlaylist then reports ERROR_SAVING.
			boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
			
			if(cancelRequested) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, unexpandedPlaylist.getId());
				return;
			}
			else if(unexpandedPlaylist != null) {
				Resources resources = this.getResources();
				if(resources != null) {
					expander = new PlaylistExpander(unexpandedPlaylist.getId(), unexpandedPlaylist.getTitle());
					if(expander != null) {
						String[] files = resources.getStringArray(filesResId);
						String[] titles = resources.getStringArray(titlesResId);
						String[] descriptions = resources.getStringArray(descriptionsResId);
						String[] trackTypes = resources.getStringArray(trackTypesResId);
						// All four arrays are handed to addTracks together, and the result keeps
						// the owner of the input playlist.
						playlist = 
							expander
							.with(unexpandedPlaylist.getOwner())
							.addTracks(files, titles, descriptions, trackTypes)
							.build();
					}
				}
			}
			
			// Checked a second time because a CANCEL may arrive while build runs.
			if(cancelRequested || (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, unexpandedPlaylistId);
				return;
			}

			if(playlist != null) {

				setStatus(PlaylistStatus.EXPANDED);

				if(playlist != null) {
					Intent broadcast = new Intent();

					broadcast.setAction("com.mivorio.dev315366.app339857.Radio57096.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);

					// The result becomes currentPlaylist, so a later SAVE stores the expanded
					// playlist.
					currentPlaylist = playlist;

					broadcast.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());

					sendBroadcast(broadcast);
				}

				// Runs on the same thread after the EXPANDED broadcast and moves status through
				// SAVING to SAVED or ERROR_SAVING.
				if(saveAfterExpanding) {
					savePlaylist(playlist, filename);
				}
				

			}
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, unexpandedPlaylistId);
			}

		}
		else if("com.mivorio.dev315366.app339857.Radio57096.PlaylistManager.action.SAVE".equals(action)) {

			// Writes whatever currentPlaylist currently holds; if it is null, the save ends in
			// ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);

			String filename = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME");
			savePlaylist(currentPlaylist, filename);
			
		}
		else if("com.mivorio.dev315366.app339857.Radio57096.PlaylistManager.action.CANCEL".equals(action)) {
			// By the time this queued copy is handled, the cancel has already taken effect in
			// onStartCommand.
			; // Do nothing
		}
		
	}


	/**
	 * Runs on the main thread ahead of the queue, so a CANCEL can stop the job currently on the
	 * worker thread; the intent is still passed to super and queued afterwards.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(intent != null) {
			String action = intent.getAction();
			if("com.mivorio.dev315366.app339857.Radio57096.PlaylistManager.action.CANCEL".equals(action)) {
				cancelRequested = true;
				if(storage != null) {
					storage.state = TaskState.CANCELLED;
				}
				if(expander != null) {
					expander.cancel();
				}
				stopSelf();
			}

		}
		return super.onStartCommand(intent, flags, startId);
	}




	
}
