package com.mivorio.dev315366.app339857;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs LOAD, EXPAND, SAVE and CANCEL actions one at a time on the IntentService worker thread. It
 * has its own action names and preferences file, so its status is kept apart from other managers,
 * but it uses the same extra keys.
 */
public class Radio57090_PlaylistManager extends IntentService {

	// Static variable that holds the current Playlist
	private static volatile Playlist currentPlaylist = null;
	/**
	 * These fields are volatile because the worker thread writes them while onStartCommand and
	 * onDestroy read them on the main thread.
	 */
	private volatile PlaylistStore playlistStore = null;
	private volatile PlaylistExpander playlistExpander = null;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * This is only ever set to true, so once a CANCEL arrives every later LOAD or EXPAND handled
	 * by this instance reports a cancelled status.
	 */
	private volatile boolean cancelled = false;
	
	public Radio57090_PlaylistManager() {
		// Used to name the worker thread; important only for debugging.
		super("Radio57090_PlaylistManager");
	}

	/*
	 * Static convenience method for gaining access to the current Playlist
	 */
	static Playlist getCurrentPlaylist(){ return currentPlaylist; }	
	
	/*
	 * Private method used by Intent handler to load a playlist from internal storage
	 * 
	 * @param filename The name of the file used to store the playlist.
	 * @param maxAgeMillis The maximum age of the stored playlist; 0 or less means no limit.
	 * @return A Playlist object loaded from the given file if successful; null otherwise
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist pl = null;
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				// The time is taken before the read, so the age is measured from when loading
				// started.
				long currentTime = System.currentTimeMillis();
				long fileAge;
				playlistStore.load(this, filename);
				// On a cancelled read that throws nothing, the caller's status is kept and null is
				// returned; a failed one sets ERROR_LOADING.
				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					// For example, with the one-day default of 86,400,000 ms and a file stamped 30
					// hours ago, the age is 108,000,000 ms, which gives STALE. A negative age is
					// also STALE unless maxAgeMillis is 0 or less.
					fileAge = (currentTime - playlistStore.timestamp);
					if ((maxAgeMillis <= 0) || ((fileAge >= 0) && (fileAge <= maxAgeMillis))) {
						pl = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}					
				} else if (playlistStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return pl;
	}

	/**
	 * Returns UNKNOWN when no status has been stored. valueOf throws IllegalArgumentException for
	 * a stored name that is not a PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper c) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// This preferences name must match the one in setStatus.
		SharedPreferences prefs = c.getSharedPreferences("com.mivorio.dev315366.app339857.Radio57090.PlaylistManager", MODE_PRIVATE);
		if ((prefs != null) && (prefs.contains("STATUS")))
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return status;		
	}
	
	static void setCurrentPlaylist(Playlist currentPlaylist) { Radio57090_PlaylistManager.currentPlaylist = currentPlaylist; }
	
	/*
	 * Private method used by Intent handler to save a playlist to internal storage
	 * 
	 * @param PL The Playlist object to save.
	 * @param filename The name of the file used to save the playlist.
	 * @return Nothing.
	 */
	private void savePlaylist(Playlist PL, String filename) {
		// A null playlist or a null or empty filename ends with ERROR_SAVING and an error
		// broadcast.
		if ((PL == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		playlistStore = new PlaylistStore(PL);
		if (playlistStore == null) return;		// Exit immediately if can't save (playlistStore is null)
		try {
			playlistStore.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			Intent i = new Intent();
			i.setAction("com.mivorio.dev315366.app339857.Radio57090.PlaylistManager.broadcast.PLAYLIST_SAVED");
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(i);			
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}		
	}

	private void setStatus(PlaylistStatus status) {
		// The field is set first because broadcastError reads it. commit() is synchronous, so
		// readStatus sees the value once this returns.
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339857.Radio57090.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				String statusName = status.name();
				prefsEditor.putString("STATUS", statusName);
				prefsEditor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev315366.app339857.Radio57090.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Callers must call setStatus before this, since the broadcast carries the current status.
		i.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS", this.status.name());
		// NOTE: Need to allow 'filename' to be null
		if (filename != null) i.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null) i.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(i);		
	}

	static boolean isExpanding(ContextWrapper context) {
		boolean ret = false;
		if (readStatus(context) == PlaylistStatus.EXPANDING)
			ret = true;
		return ret;
	}
	
	static boolean isLoading(ContextWrapper context) {
		boolean ret = false;
		PlaylistStatus status = readStatus(context);
		// EXPANDING also counts as loading.
		if ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING))
			ret = true;
		return ret;
	}
	
	static boolean isSaving(ContextWrapper context) {
		boolean ret = false;
		PlaylistStatus status = readStatus(context);
		// EXPANDING also counts as saving, because an expansion may finish with a save.
		if ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING))
			ret = true;
		return ret;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store is left running while saving, so a write in progress can finish.
		if (status != PlaylistStatus.SAVING) {
			if ((playlistStore != null) && (playlistStore.isRunning() || playlistStore.isPending()))
				playlistStore.state = TaskState.CANCELLED;
		}
		if ((playlistExpander != null) && (playlistExpander.isRunning() || playlistExpander.isPending()))
			playlistExpander.cancel();
		super.onDestroy();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 * 
	 * Method override which provides the body of work for a worker thread
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Intent i;			// Used as a temporary Intent object to broadcast result of work
		
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app339857.Radio57090.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME");
				// When the extra is absent the limit is 86,400,000 ms, one day. Zero or less
				// removes the limit.
				final long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.MAX_AGE_MILLISECS", (long)24*60*60*1000);
				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);					
				} else {
					Playlist pl = loadPlaylist(filename, maxAgeMillisecs);
					// NOTE: Give cancellation precedence over other actions
					if (cancelled ||
							((playlistStore != null) && playlistStore.isCancelled()) ||
							((playlistExpander != null) && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (pl != null) {
						if (pl != null) {
							i = new Intent();
							i.setAction("com.mivorio.dev315366.app339857.Radio57090.PlaylistManager.broadcast.PLAYLIST_LOADED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// The static field is updated before broadcasting, so receivers see
							// the new playlist.
							currentPlaylist = pl;
							i.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(i);
						}
					} else {
						i = new Intent();
						i.setAction("com.mivorio.dev315366.app339857.Radio57090.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the
						// read was cancelled.
						i.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS", this.status.name());
						i.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(i);					
					}
				}
			} else if ("com.mivorio.dev315366.app339857.Radio57090.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// A local copy is taken so the input cannot change during expansion.
				Playlist plIn = currentPlaylist;	// Local reference to the current playlist, used as the input playlist
				if (plIn == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					// Get resource Ids, etc. for expanding the input playlist
					final String playlistIdIn = plIn.getId();
					// An id that does not exist, such as the default 0, makes getStringArray throw
					// Resources.NotFoundException.
					final int filesResId = intent.getIntExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME");
					// A null filename still sets shouldSave, because "".equals(null) is false.
					// savePlaylist then reports ERROR_SAVING.
					final boolean shouldSave = (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					Resources res;
					final Playlist plOut;
					String[] files;
					String[] titles;
					String[] descriptions;
					String[] trackTypes;
					if (cancelled) {
						plOut = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, plIn.getId());
						return;
					} else if (plIn != null) {
						res = getResources();
						if (res != null) {
							playlistExpander = new PlaylistExpander(plIn.getId(), plIn.getTitle());
							if (playlistExpander != null) {
								files = res.getStringArray(filesResId);
								titles = res.getStringArray(titlesResId);
								descriptions = res.getStringArray(descriptionsResId);
								trackTypes = res.getStringArray(trackTypesResId);
								plOut = playlistExpander.withTracks(plIn.getTracks()).addTracks(files, titles, descriptions, trackTypes).build();
							} else {
								plOut = null;
							}							
						} else {
							plOut = null;
						}
					} else {
						plOut = null;
					}
					// NOTE: Give cancellation precedence over other actions
					if (cancelled || ((playlistExpander != null) && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistIdIn);
					} else if (plOut != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (plOut != null) {
							i = new Intent();
							i.setAction("com.mivorio.dev315366.app339857.Radio57090.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist becomes current before the broadcast and
							// before it is saved.
							currentPlaylist = plOut;
							i.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.PLAYLIST_ID", plOut.getId());
							sendBroadcast(i);
						}
						if (shouldSave) {
							savePlaylist(plOut, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistIdIn);
					}
				}
			} else if ("com.mivorio.dev315366.app339857.Radio57090.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME");
				// This saves the playlist that is current when the intent runs. If there is none,
				// the result is ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if ("com.mivorio.dev315366.app339857.Radio57090.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();			
			// CANCEL is handled here on the main thread, because queued in onHandleIntent it would
			// wait behind the work it has to stop.
			if ("com.mivorio.dev315366.app339857.Radio57090.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null)
					playlistExpander.cancel();
				stopSelf();
			}			
		}
		// The super call still queues this intent, and onHandleIntent ignores CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}
}
