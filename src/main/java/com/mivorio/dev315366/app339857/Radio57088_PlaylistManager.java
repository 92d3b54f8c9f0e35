package com.mivorio.dev315366.app339857;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass that loads, expands and saves the current playlist,
 * keeping its status in shared preferences and reporting results through broadcasts.
 */
public class Radio57088_PlaylistManager extends IntentService 
{
	/**
	 * Mirrors the value last passed to setStatus. broadcastError and the not-loaded broadcast read
	 * this field, not the stored preference.
	 */
	private volatile PlaylistStatus 	status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent in onStartCommand, and nothing here clears it. Any LOAD or
	 * EXPAND handled later by the same instance therefore takes the cancelled path.
	 */
	private volatile boolean 	cancelled;

	private volatile PlaylistExpander 	playlistExpander; 
	private volatile PlaylistStore 	playlistStore;

	/**
	 * Static, so the loaded or expanded playlist outlives this service instance. EXPAND reads it
	 * as its input and SAVE writes it out.
	 */
	private static volatile Playlist			currentPlaylist;



	public Radio57088_PlaylistManager() 
	{
		super("Radio57088_PlaylistManager");
	}

	/**
	 * Lets other components poll the status that setStatus committed. Returns UNKNOWN when nothing
	 * is stored; a stored string that is not a PlaylistStatus name makes valueOf throw
	 * IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus	retVal = PlaylistStatus.UNKNOWN;
        
        SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev315366.app339857.Radio57088.PlaylistManager", Context.MODE_PRIVATE);
        
        if (prefs != null)
        {
			if (prefs.contains("STATUS"))
			{
				retVal = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));		
			}
        }
        
        return retVal;
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * Load and parse a previously saved playlist
	 * @param filename name of file to load and parse, includes a relative path
	 * @param maxAgeInMillisecs the maximum age, in milliseconds, for a saved playlist to be fresh
	 * @return the playlist or null
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMillisecs)
	{
		Playlist result = null;
		
		long				currentTime = 0;
		
		// A new store per load, so onStartCommand and onDestroy cancel the one actually in use.
		playlistStore = new PlaylistStore();
		
		if (playlistStore != null)
		{
			try 
			{
				currentTime = System.currentTimeMillis();
				
				playlistStore.load(this, filename);
				
				// If the store fails without throwing, the status becomes ERROR_LOADING. If it is
				// cancelled, no status is set here and result stays null.
				if (!playlistStore.isCancelled() && !playlistStore.isFailed())
				{	// Retrieved stored data correctly and there were no errors
					
					// With the default limit of 86,400,000 ms, a file stamped 3,600,000 ms before
					// currentTime is fresh. A timestamp after currentTime gives a negative age and
					// is stale. A limit of zero or less skips the age check entirely.
					long age = currentTime - playlistStore.timestamp;
					
					if ((maxAgeInMillisecs <= 0) 	||
						(age >= 0 && age <= maxAgeInMillisecs))
					{	// File is fresh 
						result = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
					{	// File is stale
						setStatus(PlaylistStatus.STALE);
						result = null;
					}
				}
				else if (playlistStore.isFailed())
				{	// Store failed without throwing
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} 
			catch (FileNotFoundException e) 
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}	        
			catch (IOException e) 
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}	        
		}
		
		return result;
	}
	
	/**
	 * A null playlist, or a null or empty filename, skips the write and ends in ERROR_SAVING with
	 * an error broadcast. PLAYLIST_SAVED is sent only when save returns without an IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename))
		{		
			setStatus(PlaylistStatus.SAVING);
			
			playlistStore = new PlaylistStore(playlist);

			if (playlistStore != null)
			{
		        try 
		        {
		        	playlistStore.save(this, filename);

		        	setStatus(PlaylistStatus.SAVED);
		        	
		        	Intent broadcastIntent = new Intent();
		    		broadcastIntent.setAction("com.mivorio.dev315366.app339857.Radio57088.PlaylistManager.broadcast.PLAYLIST_SAVED");
		    		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    		if (filename != null)
		    			broadcastIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", filename);
		    		
		    		sendBroadcast(broadcastIntent);
			        
		        	return;
		        	
				} 
		        catch (IOException e) 
		        {
					e.printStackTrace();
				}	        
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		
		broadcastError(filename, null);
	}
	
	
	/**
	 * Commits synchronously, so readStatus elsewhere sees the new value once this returns. Callers
	 * set the status before broadcastError because the broadcast copies this field.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		
        SharedPreferences 			prefs = getSharedPreferences("com.mivorio.dev315366.app339857.Radio57088.PlaylistManager", Context.MODE_PRIVATE);
        SharedPreferences.Editor 	editor = null;

        if (prefs != null)
        {
        	editor = prefs.edit();
            
            if (editor != null)
            {
            	editor.putString("STATUS", status.name());

            	editor.commit();
            }
        }
	}
	
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev315366.app339857.Radio57088.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		broadcastIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS", 	status.name());
		
		if (filename != null)
			broadcastIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", 	filename);
		
		if (playlistId != null)
			broadcastIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		
		sendBroadcast(broadcastIntent);
	}
	
	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	
	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() 
	{	// The service is being created
		super.onCreate();
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() 
	{	// The service is no longer used and is being destroyed
		
		// Not saving file 
		// AND object has been constructed 
		// AND is either reading or about to read data 
		if (status != PlaylistStatus.SAVING && playlistStore != null 
			&& (playlistStore.isRunning() || playlistStore.isPending()))
		{
			playlistStore.state = TaskState.CANCELLED; 	
		}
				
		// Expander object has been constructed 
		// AND is either sending or reading
		if (playlistExpander != null 
			&& (playlistExpander.isPending() || playlistExpander.isRunning()))
		{
			playlistExpander.cancel(); 	
		}
		
        super.onDestroy();
	}
	
	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application logic.
	 * So, if this code takes a long time, it will hold up other requests to
	 * the same IntentService, but it will not hold up anything else.
	 */
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		String					action = null;
		Playlist				playlist = null;
		
		if (intent != null)
		{
			action = intent.getAction();
			
			if ("com.mivorio.dev315366.app339857.Radio57088.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				
				String 		filename = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME");
				// 24 * 3600 * 1000 = 86,400,000, which fits in an int, so the default widens to
				// long unchanged.
				long 		maxAgeInMillisecs = (long) intent.getLongExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 3600 * 1000); 	// 24 hours
				
				if (filename != null && !"".equals(filename))
				{
					playlist = loadPlaylist(filename, maxAgeInMillisecs);
					
					// Checked after loadPlaylist returns. A CANCEL that arrived during the load
					// replaces FRESH or STALE with CANCELLED_LOADING, even when a playlist was
					// read.
					if (!cancelled && (playlistStore == null || !playlistStore.isCancelled())
			    		       	   && (playlistExpander == null || !playlistExpander.isCancelled()))
			    	{
						if (playlist != null)
						{	// Playlist loaded correctly
							if (playlist != null)
							{
								Intent localBroadcastIntent = new Intent();
								localBroadcastIntent.setAction("com.mivorio.dev315366.app339857.Radio57088.PlaylistManager.broadcast.PLAYLIST_LOADED");
								localBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								
								currentPlaylist = playlist;
								
								localBroadcastIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", 	filename);
								
								sendBroadcast(localBroadcastIntent);
							}
						}
						else
						{	// Notify if loading fails or if file is stale 
							// status is STALE, NOT_FOUND or ERROR_LOADING here. It is FRESH if
							// getPlaylist returned null.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev315366.app339857.Radio57088.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							broadcastIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS", 	status.name());
							broadcastIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", 	filename);
							
							sendBroadcast(broadcastIntent);
						}
			    	}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						
						broadcastError(filename, null);
					}
				}
				else
				{
					// A null or empty filename never reaches the store.
					setStatus(PlaylistStatus.ERROR_LOADING);
					
					broadcastError(filename, null);
				}
			}
			else if ("com.mivorio.dev315366.app339857.Radio57088.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				// The input is whatever the last LOAD, EXPAND or setCurrentPlaylist left. If there
				// is none, the error broadcast carries no id.
				Playlist collapsed = currentPlaylist;
				
				if (collapsed != null)
				{
					// Taken before expansion, so error broadcasts name the collapsed playlist.
					String	collapsedPlaylistId = collapsed.getId();
					
					int 		rawFilesResId = 0, rawTitlesResId = 0, rawDescriptionsResId = 0, rawTrackTypesResId = 0;
					
					// Missing extras default to 0. getStringArray throws
					// Resources.NotFoundException for an id that names no string array, so all
					// four must be supplied.
					rawFilesResId = 		intent.getIntExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILES_RES_ID", 0);
					rawTitlesResId = 		intent.getIntExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TITLES_RES_ID", 0);
					rawDescriptionsResId =	intent.getIntExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					rawTrackTypesResId = 	intent.getIntExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					String 		filename = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME");
					// A missing filename is null and passes the empty-string test, so a save is
					// still attempted; savePlaylist then rejects it with ERROR_SAVING.
					boolean 	saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) && !"".equals(filename);
					playlist = null;
					
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, collapsed.getId());
						return;
					}
					else if (collapsed != null)
					{
						Resources 		resources = getResources();
						
						if (resources != null)
						{ 
							// Stored in the field before build() runs, so a CANCEL handled in
							// onStartCommand can reach it.
							playlistExpander = new PlaylistExpander(collapsed.getId(), collapsed.getTitle());
							
					        if (playlistExpander != null)
					        {
					        	String[] 	rawFiles = resources.getStringArray(rawFilesResId);
								String[] 	rawTitles = resources.getStringArray(rawTitlesResId);
								String[] 	rawDescriptions = resources.getStringArray(rawDescriptionsResId);
								String[] 	rawTrackTypes = resources.getStringArray(rawTrackTypesResId);
								
								playlist = playlistExpander.addTracks(rawFiles, rawTitles, rawDescriptions, rawTrackTypes).build();
							}
						}
					}
			    	
					// Cancellation is tested before the result, so a playlist returned by a
					// cancelled expander is discarded.
					if (cancelled || (playlistExpander != null && playlistExpander.isCancelled()))
			    	{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, collapsedPlaylistId);
			    	}
					else if (playlist != null)
					{	// Playlist expanded correctly
						setStatus(PlaylistStatus.EXPANDED);
						
						
						if (playlist != null)
						{
							Intent localBroadcastIntent = new Intent();
							localBroadcastIntent.setAction("com.mivorio.dev315366.app339857.Radio57088.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							localBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							currentPlaylist = playlist;
							
							localBroadcastIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.PLAYLIST_ID", 	playlist.getId());
							
							sendBroadcast(localBroadcastIntent);
						}
						
				        // Runs after the EXPANDED broadcast. Status then moves on to SAVING, and
				        // then to SAVED or ERROR_SAVING.
				        if (saveAfterExpanding)
				        {
				        	savePlaylist(playlist, filename);
				        }
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						
						broadcastError(null, collapsedPlaylistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev315366.app339857.Radio57088.PlaylistManager.action.SAVE".equals(action))
			{
				// savePlaylist sets SAVING again itself. With no current playlist it ends in
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.mivorio.dev315366.app339857.Radio57088.PlaylistManager.action.CANCEL".equals(action))
			{	// Cancelling is handled in onStartCommand()
			}
		}
	}

    /* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		if (intent != null)
		{
			String action = intent.getAction();
			
			if ("com.mivorio.dev315366.app339857.Radio57088.PlaylistManager.action.CANCEL".equals(action))
			{	// Go no further with current process if cancelling, regardless of what else
				// is on the IntentService's queue
				cancelled = true;
				
				
				// onStartCommand runs on the main thread when the intent arrives. These flags
				// therefore reach the job the worker thread is running now, instead of waiting
				// behind it in the queue.
				if (playlistStore != null)
				{
					playlistStore.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null)
		        {
		        	playlistExpander.cancel();
		        }
				
				// Terminate the service immediately
				stopSelf();
			}
		}
		
		// Every intent, CANCEL included, is still queued for onHandleIntent, where CANCEL does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
