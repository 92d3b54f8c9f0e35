/*
 * Works as a background IntentService for playlist requests. LOAD reads a playlist file, EXPAND
 * rebuilds the current playlist with tracks from string-array resources, and SAVE writes it back,
 * each one handled in turn on the worker thread and reported by broadcast. The static
 * currentPlaylist carries results between requests: LOAD and EXPAND publish into it, and EXPAND
 * and SAVE start from it. Each step's status is committed to this class's own private
 * SharedPreferences, where the static readStatus helpers poll it. A CANCEL intent is caught in
 * onStartCommand, which flags the running store or expander and stops the service.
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

public class Radio57092_PlaylistManager extends IntentService
{
    /**
     * Replaced per request on the worker thread but read on the main thread in onStartCommand and
     * onDestroy; volatile lets a cancel reach the instance currently in use.
     */
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistExpander playlistExpander;

    /**
     * Only ever set to true, by CANCEL, so from then on each LOAD or EXPAND on this instance ends
     * as cancelled.
     */
    private volatile boolean cancelled;
    
	/**
	 * Holds the last value given to setStatus; it fills the STATUS extra of broadcasts and tells
	 * onDestroy whether a save is under way.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
    /**
     * Static, so it outlives each service instance and links one request to the next.
     */
    private static volatile Playlist currentPlaylist;
    
	public Radio57092_PlaylistManager()
	{
		super("Radio57092_PlaylistManager");
	}

	static Playlist getCurrentPlaylist()
	{
	    return currentPlaylist;
	}

	/**
	 * Returns the stored playlist only if the load neither failed nor was cancelled and the file's
	 * timestamp is recent enough; otherwise returns null with the reason left in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
	    Playlist playlist = null;
	    
        // Kept in the field before loading so a CANCEL arriving meanwhile can mark this store
        // cancelled.
        playlistStore = new PlaylistStore();
        if (playlistStore != null)
        {
            try
            {
                // Taken before loading, so load time does not add to the age.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // A store cancelled without failing sets no status here; the caller's cancel check
                // replaces LOADING instead.
                if (! playlistStore.isCancelled() && ! playlistStore.isFailed())
                {
                    long age = now - playlistStore.timestamp;
                    // Zero or less turns the limit off, and a negative age, from a timestamp ahead
                    // of now, counts as stale. With the default of 86,400,000 ms (24 h), a file
                    // stamped 2 h ago has age 7,200,000 and is FRESH, while one stamped 25 h ago
                    // is STALE.
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis))
                    {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                        setStatus(PlaylistStatus.STALE);
                }
                else if (playlistStore.isFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);
            }
            catch (FileNotFoundException e)
            {
                // Caught ahead of IOException, its superclass, so a missing file is reported as
                // NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return playlist;
	}
	
	/**
	 * Returns UNKNOWN until setStatus has stored a value.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
	    PlaylistStatus status = PlaylistStatus.UNKNOWN;
	    
        SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev315366.app339857.Radio57092.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return status;
    }
	
	static void setCurrentPlaylist(Playlist _playlist)
	{
	    currentPlaylist = _playlist;
	}
	
	/**
	 * A null playlist, a null or empty filename, or an IOException all end in ERROR_SAVING with an
	 * ERROR broadcast; success broadcasts PLAYLIST_SAVED with the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
	    if (playlist == null || filename == null || "".equals(filename))
	    {
	        setStatus(PlaylistStatus.ERROR_SAVING);
	        broadcastError(filename, null);
	    }
	    else
	    {
	        // Set here too because the call made after EXPAND arrives with status EXPANDED.
	        setStatus(PlaylistStatus.SAVING);
	        playlistStore = new PlaylistStore(playlist);
	        if (playlistStore != null)
	        {
	            try
                {
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    
                    Intent savedIntent = new Intent();
                    savedIntent.setAction("com.mivorio.dev315366.app339857.Radio57092.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(savedIntent);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
	        }
	    }
	}
	
	/**
	 * commit writes synchronously, so readStatus sees the new name once this returns; readStatus
	 * turns the name back into the enum with valueOf.
	 */
	private void setStatus(PlaylistStatus _status)
	{
	    status = _status;
	    
	    SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339857.Radio57092.PlaylistManager", Context.MODE_PRIVATE);
	    if (prefs != null)
	    {
	        SharedPreferences.Editor editor = prefs.edit();
	        if (editor != null)
	        {
	            editor.putString("STATUS", _status.name());
	            editor.commit();
	        }
	    }
	}

    /**
     * The STATUS extra names the step that failed or was cancelled; filename and playlist id are
     * added only when not null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app339857.Radio57092.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper context)
    {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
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

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    /**
     * A save in progress is not marked cancelled, so the file write can finish; a pending or
     * running expander is always cancelled.
     */
    @Override
	public void onDestroy()
	{
	    if (status != PlaylistStatus.SAVING)
	    {
	        if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning()))
	            playlistStore.state = TaskState.CANCELLED;
	    }
	    
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
            playlistExpander.cancel();

        super.onDestroy();
	}

	/**
	 * Runs on the single worker thread, so requests are handled one at a time in the order they
	 * arrive.
	 */
	@Override
    protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
        {
			final String action = intent.getAction();
			
			if ("com.mivorio.dev315366.app339857.Radio57092.PlaylistManager.action.LOAD".equals(action))
			{
			    setStatus(PlaylistStatus.LOADING);
                
                Playlist loadedPlaylist = null;
                String filename = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME");
                long maxAgeMillis = intent.getLongExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.MAX_AGE_MILLISECS", 24L*60L*60L*1000L);
                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                else
                    loadedPlaylist = loadPlaylist(filename, maxAgeMillis);

                // Checked after the load, so a CANCEL received meanwhile wins even over a
                // successful read.
                if (cancelled || playlistStore != null && playlistStore.isCancelled() || playlistExpander != null && playlistExpander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else if (loadedPlaylist != null)
                {
	                Intent loadedIntent = new Intent();
	                loadedIntent.setAction("com.mivorio.dev315366.app339857.Radio57092.PlaylistManager.broadcast.PLAYLIST_LOADED");
	                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                // Published before the broadcast, so receivers calling getCurrentPlaylist
	                // already see the new playlist.
	                setCurrentPlaylist(loadedPlaylist);
	                loadedIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(loadedIntent);
                }
	            else
	            {
	                // The STATUS extra carries the reason left by loadPlaylist, such as STALE,
	                // NOT_FOUND or ERROR_LOADING.
	                Intent notLoadedIntent = new Intent();
	                notLoadedIntent.setAction("com.mivorio.dev315366.app339857.Radio57092.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	                notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                notLoadedIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS", status.name());
	                notLoadedIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", filename);
	                sendBroadcast(notLoadedIntent);
	            }
			}
			else if ("com.mivorio.dev315366.app339857.Radio57092.PlaylistManager.action.EXPAND".equals(action))
			{
			    // Stays committed until the outcome, so isLoadingOrExpanding and
			    // isSavingOrExpanding both report true meanwhile.
			    setStatus(PlaylistStatus.EXPANDING);
                
                // With no current playlist the request ends in ERROR_EXPANDING, and the error
                // broadcast carries no id.
                Playlist savedPlaylist = currentPlaylist;
                if (savedPlaylist != null)
                {
                    final String playlistId = savedPlaylist.getId();

    			    // The four ids name string arrays of filenames, titles, descriptions and track
    			    // types, given to addTracks in that order.
    			    int filesResId = intent.getIntExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILES_RES_ID", 0);
    			    int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TITLES_RES_ID", 0);
    			    int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
    			    int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
    			    
    			    String filename = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME");
    			    // A null filename also passes this test; savePlaylist then reports
    			    // ERROR_SAVING for it.
    			    boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
    			    
                    Playlist loadedPlaylist = null;

    			    // Checked before reading resources, so a cancel that came during an earlier
    			    // request skips the work.
    			    if (cancelled)
    			    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    			        broadcastError(null, savedPlaylist.getId());
                        return;
    			    }
    			    else if (savedPlaylist != null)
    			    {
    			        Resources resources = getResources();
    			        if (resources != null)
    			        {
    	                    playlistExpander = new PlaylistExpander(savedPlaylist.getId(), savedPlaylist.getTitle());
    	                    if (playlistExpander != null)
    	                    {
    	                        String[] filenames = resources.getStringArray(filesResId);
    	                        String[] titles = resources.getStringArray(titlesResId);
    	                        String[] descriptions = resources.getStringArray(descriptionsResId);
    	                        String[] trackTypes = resources.getStringArray(trackTypesResId);
    	                        // Index, repeat mode and shuffle are carried over so the
    	                        // expanded playlist resumes where the old one was.
    	                        Playlist expandedPlaylist = playlistExpander.setCurrentIndex(savedPlaylist.getCurrentIndex()).setRepeatMode(savedPlaylist.getRepeatMode())
    	                                .setShuffle(savedPlaylist.getPlaylistMode()).addTracks(filenames, titles, descriptions, trackTypes).build();
    	                        if (expandedPlaylist != null)
    	                        {
    	                                loadedPlaylist = expandedPlaylist;
    	                        }
    	                    }
    			        }
    			    }
                    
                    // Rechecked after building, so a cancel during expansion discards the result
                    // and leaves the old playlist current.
                    if (cancelled || (playlistExpander != null && playlistExpander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (loadedPlaylist != null)
                    {
                        // The expanded playlist is published and announced before any save, so
                        // receivers get it even if the save then fails.
                        setStatus(PlaylistStatus.EXPANDED);
                        
                        if (loadedPlaylist != null)
                        {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.mivorio.dev315366.app339857.Radio57092.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(loadedPlaylist);
                            expandedIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.getId());
                            sendBroadcast(expandedIntent);
                        }

                        if (saveAfterExpanding)
                            savePlaylist(loadedPlaylist, filename);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
			}
			else if ("com.mivorio.dev315366.app339857.Radio57092.PlaylistManager.action.SAVE".equals(action))
            {
			    // savePlaylist reports ERROR_SAVING when no playlist has been published yet.
			    setStatus(PlaylistStatus.SAVING);
                
                Playlist savedPlaylist = currentPlaylist;
                String filename = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME");
                savePlaylist(savedPlaylist, filename);
            }
            else if ("com.mivorio.dev315366.app339857.Radio57092.PlaylistManager.action.CANCEL".equals(action))
            {
                // cancellation is handled in onStartCommand
            }
        }
	}
	
    /**
     * Called on the main thread before the intent is queued, so a CANCEL acts while the worker is
     * still busy with an earlier request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String intentAction = intent.getAction();

            if ("com.mivorio.dev315366.app339857.Radio57092.PlaylistManager.action.CANCEL".equals(intentAction))
            {
                cancelled = true;
                
                if (playlistStore != null)
                    playlistStore.state = TaskState.CANCELLED;
                
                if (playlistExpander != null)
                    playlistExpander.cancel();
                
                // The CANCEL intent is still passed to super below and, if it is handled, reaches
                // the empty CANCEL branch.
                stopSelf();
            }
        }
        
        return super.onStartCommand(intent,flags,startId);
    }
}
