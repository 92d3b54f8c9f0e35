/*
 * Loads, expands and saves a process-wide playlist on the IntentService worker thread and reports
 * each outcome by broadcast. It also records the current stage as a status name in private
 * SharedPreferences, so other components can poll it through the static readStatus helpers. LOAD
 * accepts a stored file only if its timestamp is within a maximum age. EXPAND appends tracks from
 * four string-array resources to the current playlist and can then save it. SAVE writes the
 * current playlist to a named file, and CANCEL is acted on in onStartCommand.
 */
package com.mivorio.dev315366.app339857;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio57105_PlaylistManager extends IntentService
{
	private static final String PLAYLIST_STATE = "com.mivorio.dev315366.app339857.Radio57105.PlaylistManager";
	private static final String PLAYLIST_STATE_STATUS = "STATUS";

	/**
	 * Static, so it outlives any one service instance and is what getPlaylist returns; volatile
	 * because the worker thread writes it while other threads read it.
	 */
	private static volatile Playlist currentPlaylist;
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistExpander expander;
	/**
	 * Set on the main thread by a CANCEL and read on the worker thread between steps; nothing
	 * resets it, so it stays true for the rest of this instance.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status;

	public Radio57105_PlaylistManager()
	{
		super("Radio57105_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}

	static Playlist getPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Returns the stored playlist only when the load completes and its age passes the check,
	 * otherwise null with the reason left in the status. A maxAgeMillis of zero or less turns the
	 * check off. Example: now 10,000 and stored timestamp 4,000 give an age of 6,000, so a limit
	 * of 5,000 yields null and STALE while 7,000 yields FRESH. A timestamp after now gives a
	 * negative age, which counts as stale.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist result = null;
		// Kept in the field so onStartCommand and onDestroy can mark this load cancelled while it
		// runs.
		playlistStore = new PlaylistStore();
		if (playlistStore != null)
		{
			try
			{
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				// If the load was cancelled, no status is set here and null is returned. A load that
				// failed without throwing sets ERROR_LOADING.
				if (!playlistStore.isCancelled() && !playlistStore.isFailed())
				{
					long age = now - playlistStore.timestamp;
					if (maxAgeMillis <= 0L || (age >= 0L && age <= maxAgeMillis))
					{
						result = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
						// too old
						setStatus(PlaylistStatus.STALE);
				}
				else if (playlistStore.isFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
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
	 * Returns UNKNOWN when nothing is stored yet; a stored name matching no PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences state = ctx.getSharedPreferences(PLAYLIST_STATE, MODE_PRIVATE);
		if (state != null && state.contains(PLAYLIST_STATE_STATUS))
			result = PlaylistStatus.valueOf(state.getString(PLAYLIST_STATE_STATUS, PlaylistStatus.UNKNOWN.name()));

		return result;
	}

	static void setPlaylist(Playlist p)
	{
		currentPlaylist = p;
	}

	/**
	 * A null playlist or a null or empty filename writes nothing and is reported as ERROR_SAVING
	 * with an error broadcast; success sets SAVED and broadcasts PLAYLIST_SAVED with the filename.
	 */
	private void savePlaylist(Playlist p, String filename)
	{
		if (p == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistStore(p);
			if (playlistStore != null)
			{
				try
				{
					playlistStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent i = new Intent();
					i.setAction("com.mivorio.dev315366.app339857.Radio57105.PlaylistManager.broadcast.PLAYLIST_SAVED");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(i);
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
	 * commit writes synchronously, so a readStatus call made after this returns sees the new
	 * value.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		SharedPreferences state = getSharedPreferences(PLAYLIST_STATE, MODE_PRIVATE);
		if (state != null)
		{
			SharedPreferences.Editor e = state.edit();
			if (e != null)
			{
				e.putString(PLAYLIST_STATE_STATUS, newStatus.name());
				e.commit();
			}
		}
	}

	/**
	 * The STATUS extra is read from the field, so callers set the failure status first; filename
	 * and id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent i = new Intent();
		i.setAction("com.mivorio.dev315366.app339857.Radio57105.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			i.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			i.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.PLAYLIST_ID", playlistId);

		sendBroadcast(i);
	}

	static boolean isExpanding(ContextWrapper ctx)
	{
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper ctx)
	{
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx)
	{
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// While the status is SAVING the store is not touched, so a save in progress can finish;
		// any pending or running expander is cancelled.
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning()))
			playlistStore.state = TaskState.CANCELLED;

		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app339857.Radio57105.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME");
				final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					final Playlist expanded = loadPlaylist(filename, maxAgeMillis);
					// Cancellation through the flag, the store or an expander wins over the load
					// result, so even a playlist that was read is dropped as CANCELLED_LOADING.
					final boolean shouldNotify = !cancelled && (playlistStore == null || !playlistStore.isCancelled()) && (expander == null || !expander.isCancelled());
					if (!shouldNotify)
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (expanded == null)
					{
						Intent i = new Intent();
						i.setAction("com.mivorio.dev315366.app339857.Radio57105.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status loadPlaylist left, such as STALE or NOT_FOUND, so
						// receivers can tell why nothing was loaded.
						i.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS", status.name());
						i.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(i);
					}
					else if (expanded != null)
					{
						Intent i = new Intent();
						i.setAction("com.mivorio.dev315366.app339857.Radio57105.PlaylistManager.broadcast.PLAYLIST_LOADED");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// The shared playlist changes only after a load that was neither cancelled
						// nor empty; the status stays FRESH as loadPlaylist set it.
						currentPlaylist = expanded;
						i.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(i);
					}
				}
			}
			else if ("com.mivorio.dev315366.app339857.Radio57105.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist s = currentPlaylist;
				if (s == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else
				{
					final String prevId = s.getId();
					// Each id is 0 when its extra is missing, yet all four arrays are read, so
					// callers supply every one.
					int filesResId = intent.getIntExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME");
					// A missing filename is null, passes the empty-string test and reaches
					// savePlaylist, which reports ERROR_SAVING; an empty one skips saving.
					boolean shouldSave = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					Playlist expanded = null;
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, s.getId());
						expanded = null;
						return;
					}
					else if (s == null)
						expanded = null;
					else
					{
						Resources resources = getResources();
						if (resources == null)
							expanded = null;
						else
						{
							// Stored in the field so a CANCEL or onDestroy can stop it; the result
							// keeps the source id and title, with the existing tracks followed by
							// the resource ones.
							expander = new PlaylistExpander(s.getId(), s.getTitle());
							expanded = expander != null ? expander.withTracks
							(
								s.getTracks()).addTracks
								(
									resources.getStringArray(filesResId),
									resources.getStringArray(titlesResId),
									resources.getStringArray(descriptionsResId),
									resources.getStringArray(trackTypesResId)
								).build()
							: null;
						}
					}

					// Checked again because a CANCEL may arrive during the build, and it takes
					// precedence over a built playlist.
					if (cancelled || (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, prevId);
					}
					else if (expanded == null)
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, prevId);
					}
					else if (expanded != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						Intent i = new Intent();
						i.setAction("com.mivorio.dev315366.app339857.Radio57105.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// PLAYLIST_EXPANDED is sent before any save, so receivers may then get a
						// separate PLAYLIST_SAVED or error broadcast.
						currentPlaylist = expanded;
						i.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
						sendBroadcast(i);
						if (shouldSave)
							savePlaylist(expanded, filename);
					}
				}
			}
			else if ("com.mivorio.dev315366.app339857.Radio57105.PlaylistManager.action.SAVE".equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			}
			else if ("com.mivorio.dev315366.app339857.Radio57105.PlaylistManager.action.CANCEL".equals(action))
			{	
				// handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Runs on the main thread as the intent arrives, ahead of the queued work; intents handed
		// to onHandleIntent wait behind the one in progress. The intent still goes to super and
		// later reaches onHandleIntent, which ignores it.
		if (intent != null && "com.mivorio.dev315366.app339857.Radio57105.PlaylistManager.action.CANCEL".equals(intent.getAction()))
		{
			cancelled = true;
			if (playlistStore != null)
				playlistStore.state = TaskState.CANCELLED;

			if (expander != null)
				expander.cancel();

			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
