/*
 * Runs playlist work as queued intents on a background worker. LOAD reads a stored playlist,
 * EXPAND adds tracks from string-array resources to the shared current playlist, and SAVE writes
 * that playlist to a file. Each step records its status in a field and in a private preferences
 * file, so the static query methods can report progress from any component without a reference to
 * the service. Results go out as broadcasts that carry the filename, playlist ID or status name. A
 * CANCEL intent is caught in onStartCommand on the main thread, ahead of the queue, and flags the
 * running store or expander.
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

public class Radio57093_PlaylistManager extends IntentService {

	/**
	 * Static, so the playlist outlives each service instance and is shared by every caller of the
	 * static accessors. It is volatile because the worker thread writes it while other threads may
	 * read it.
	 */
	private static volatile Playlist currentPlaylist;
	/**
	 * Mirrors the last status written to preferences. broadcastError reads this field, so
	 * setStatus must run before each error broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Replaced by each load or save. onStartCommand and onDestroy read it on the main thread to
	 * cancel work that the worker thread is doing.
	 */
	private volatile PlaylistStore fileStore ;
	
	private volatile PlaylistExpander expander ;

	/**
	 * Only ever set to true. Once a CANCEL arrives, every later LOAD or EXPAND handled by this
	 * instance takes the cancelled branch.
	 */
	private volatile boolean cancelled;

	public Radio57093_PlaylistManager(){
        super("Radio57093_PlaylistManager");
    }
	
	static Playlist getCurrentPlaylist(){
		return currentPlaylist;
	}
	
	/**
	 * Returns null unless the read succeeds and is fresh. The status then says why: STALE,
	 * NOT_FOUND or ERROR_LOADING, or it stays LOADING after a cancelled read.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis){
		Playlist playlist = null;
		fileStore = new PlaylistStore();
		
		if (fileStore != null){
			try{
				// Taken before the read, so time spent reading does not count toward the file's
				// age.
				final long currentTime = System.currentTimeMillis();
				fileStore.load(this, filename);
				if (fileStore.isCancelled() || fileStore.isFailed()){
					// cancelled or failed, nothing to hand back
					if (fileStore.isFailed()){
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
				else{
					// Age check: a maxAgeMillis of zero or less skips it, and a timestamp in the
					// future (negative age) counts as stale. With the default limit of 86,400,000
					// ms, a file written three hours ago has age 10,800,000 and is used.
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
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev315366.app339857.Radio57093.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null){
			if (prefs.contains("STATUS")){
				// valueOf throws IllegalArgumentException if the stored text names no
				// PlaylistStatus constant.
				result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}
	
	static void setCurrentPlaylist(Playlist c){
		currentPlaylist = c;
	}

	private void savePlaylist(final Playlist playlist, final String filename){
		// A null playlist, null name or empty name goes straight to ERROR_SAVING below. The error
		// broadcast then leaves out the filename extra when the name is null.
		if (playlist != null && filename != null && !"".equals(filename)){
			setStatus(PlaylistStatus.SAVING);

			fileStore = new PlaylistStore(playlist);
			if (fileStore != null){
				try{
					fileStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);

					Intent intent;
					intent = new Intent();
					intent.setAction("com.mivorio.dev315366.app339857.Radio57093.PlaylistManager." +
							"broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev315366.app339857." + "PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);
					// Returning skips the error path below, which is reached only by bad input or
					// an IOException from save.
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
	 * Written with commit, which blocks until the value is stored, so a readStatus call made right
	 * after sees the new status.
	 */
	private void setStatus(PlaylistStatus s){
		status = s;
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339857.Radio57093.PlaylistManager",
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
		intent.setAction("com.mivorio.dev315366.app339857.Radio57093.PlaylistManager." +
				"broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries whatever status was set last, which is why every caller sets an error or cancel
		// status first.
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
	 * EXPANDING counts as loading here and as saving in isSaving, so either check reports the
	 * service busy during an expansion.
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
		// A store still pending or running is marked cancelled, unless the status is SAVING, so a
		// write in progress is left to finish.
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
			// LOAD sets LOADING first so isLoading reports true while the file is read.
			if ("com.mivorio.dev315366.app339857.Radio57093.PlaylistManager.action.LOAD".equals(action)){

				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra("com.mivorio.dev315366.app339857." +
						"PlaylistManager.extra.FILENAME");
				// The default limit is one day: 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits in
				// an int before widening to long.
				final long maxAge = intent.getLongExtra("com.mivorio.dev315366.app339857." +
						"PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);

				final Playlist result;

				if (filename != null && !"".equals(filename)){
					result = loadPlaylist(filename, maxAge);
					// Cancellation wins over any result. A CANCEL that arrived during the read, a
					// store marked cancelled, or an expander left cancelled by an earlier EXPAND
					// all end in CANCELLED_LOADING.
					if (cancelled || (fileStore != null && fileStore.isCancelled()) ||
							(expander != null && expander.isCancelled())){
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (result != null){
						if (result != null){
					        Intent i = new Intent();
					        i.setAction("com.mivorio.dev315366.app339857.Radio57093.PlaylistManager." +
									"broadcast.PLAYLIST_LOADED");
					        i.addCategory(Intent.CATEGORY_DEFAULT);
					        // The shared playlist is replaced before the broadcast, so receivers
					        // that call getCurrentPlaylist see the loaded one.
					        setCurrentPlaylist(result);
							i.putExtra("com.mivorio.dev315366.app339857." + "PlaylistManager.extra.FILENAME", filename);
					        sendBroadcast(i);
							
						}

					}
					else{
						// No playlist and no cancellation. The status extra carries the reason
						// that loadPlaylist recorded.
						Intent i = new Intent();
						i.setAction("com.mivorio.dev315366.app339857.Radio57093.PlaylistManager." +
                                "broadcast.PLAYLIST_NOT_LOADED");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						i.putExtra("com.mivorio.dev315366.app339857." + "PlaylistManager.extra.STATUS", status.name());
						i.putExtra("com.mivorio.dev315366.app339857." + "PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(i);
					}
				}
				else{
					// A missing or empty filename fails without touching the store.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.mivorio.dev315366.app339857.Radio57093.PlaylistManager.action.EXPAND".equals(action)){
				setStatus(PlaylistStatus.EXPANDING);

				// Read once into a local, so the whole expansion and its result refer to one
				// snapshot even if setCurrentPlaylist runs elsewhere meanwhile.
				final Playlist c= currentPlaylist;
				if (c != null){
					final String currentPlaylistId = c.getId();
					
					final Playlist result;
					// Each ID is 0 when its extra is absent. getStringArray throws
					// Resources.NotFoundException for an ID that names no string array, so callers
					// pass all four.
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

					// An empty filename turns saving off. A missing one still passes this test and
					// leads savePlaylist to ERROR_SAVING.
					if (!"".equals(fileName) && intent.getBooleanExtra("com.mivorio.dev315366.app339857." +
							"PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)){
						saveAfterExpand = true;
					}
					else{
						saveAfterExpand = false;
					}

					// A CANCEL that arrived earlier stops the work here, before any resources are
					// read, and the return ends the method.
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
								
								// Starts from the current tracks, repeat mode and shuffle mode,
								// then adds the four resource arrays.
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
					
					// Checked again after build, since a CANCEL may arrive while tracks are being
					// added.
					if (cancelled || (expander != null && expander.isCancelled())){
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, (currentPlaylistId));
					}
					else if (result != null){
						setStatus(PlaylistStatus.EXPANDED);
						
						if (result != null){
					        Intent i = new Intent();
							i.setAction("com.mivorio.dev315366.app339857.Radio57093.PlaylistManager." +
	                                "broadcast.PLAYLIST_EXPANDED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Replacing the shared playlist before the broadcast lets receivers
							// read the expanded version at once.
							setCurrentPlaylist(result);
							i.putExtra("com.mivorio.dev315366.app339857." + "PlaylistManager.extra.PLAYLIST_ID", result.getId());
							sendBroadcast(i);
						}
						
						// Saving runs after the expanded broadcast and moves the status from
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
			else if ("com.mivorio.dev315366.app339857.Radio57093.PlaylistManager.action.SAVE".equals(action)){
				// SAVE writes whatever playlist is current at this moment. With none, savePlaylist
				// reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				final Playlist c = currentPlaylist;
				savePlaylist(c, intent.getStringExtra("com.mivorio.dev315366.app339857." +
						"PlaylistManager.extra.FILENAME"));
			}
			else if ("com.mivorio.dev315366.app339857.Radio57093.PlaylistManager.action.CANCEL".equals(action)){
				// cancelling is handled in onStartCommand
			}
			
		}
	}
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
		// Runs on the main thread as the intent arrives, before it would wait behind the queue, so
		// a cancel can reach work already running on the worker thread.
		if (intent != null && "com.mivorio.dev315366.app339857.Radio57093.PlaylistManager.action.CANCEL".equals
				(intent.getAction())) {
			cancelled = true;
			if (fileStore != null){
				fileStore.state = TaskState.CANCELLED;	
			}
			if (expander != null){
				expander.cancel();	
			}
			// The no-argument stopSelf stops the service regardless of other outstanding start
			// requests, and onDestroy then runs.
			stopSelf();
		}
    	// The CANCEL intent is still passed on and queued, and onHandleIntent does nothing with
    	// it.
    	return super.onStartCommand(intent, flags, startId);
    }
}
