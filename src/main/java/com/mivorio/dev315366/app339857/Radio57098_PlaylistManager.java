/*
 * Handles playlist LOAD, EXPAND and SAVE intents serially on the IntentService worker thread and
 * announces every result with a broadcast. Each status change is kept in a field and persisted to
 * a private SharedPreferences entry, which the static readStatus and is... helpers read with just
 * a ContextWrapper. The static currentPlaylist passes the loaded or expanded playlist on to later
 * EXPAND and SAVE requests. Those two therefore fail unless a LOAD succeeded or setCurrentPlaylist
 * was called first. CANCEL is caught in onStartCommand on the main thread, and the worker looks at
 * the resulting flags after each step.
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

public class Radio57098_PlaylistManager extends IntentService {

    /**
     * Most recent status of this instance; it matches the stored STATUS preference and is sent as
     * the STATUS extra of error and not-loaded broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * A new store is made for each load and save, so cancelling only affects the latest one;
     * volatile because the main and worker threads both touch it.
     */
    private volatile PlaylistStore playlistStore;

    private volatile PlaylistExpander expander;

    /**
     * Only a CANCEL sets this, and nothing clears it, so all later LOAD and EXPAND requests to
     * this instance end as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it is shared across service instances and links the LOAD, EXPAND and SAVE steps.
     */
    private static volatile Playlist currentPlaylist = null;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public Radio57098_PlaylistManager() {
        super(Radio57098_PlaylistManager.class.getSimpleName());
    }

    /**
     * Returns the stored playlist only when it loads and is young enough, else null. The outcome
     * is left in status as FRESH, STALE, NOT_FOUND or ERROR_LOADING. If the store reports
     * cancelled, status keeps its previous value and null is returned; a failed load without an
     * exception sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxFileAgeMillisecs) {
        Playlist playlist = null;
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            PlaylistStore store = playlistStore;
            try {
                // The time is taken before the file is read, so slow reading does not make the
                // file look older.
                long msNow = System.currentTimeMillis();
                store.load(Radio57098_PlaylistManager.this, filename);
                if (!store.isCancelled() && !store.isFailed()) {

                    // A zero or negative maxFileAgeMillisecs indicates that file age is irrelevant.
                    long fileAgeMillisecs = msNow - store.timestamp;
                    // Example: now 20000, timestamp 18000 and max 1000 give age 2000 > 1000, so
                    // STALE; a max of 0 or less accepts any age. A future timestamp yields a
                    // negative age and is STALE unless the age check is off.
                    if (maxFileAgeMillisecs <= 0 || (fileAgeMillisecs >= 0 && fileAgeMillisecs <= maxFileAgeMillisecs)) {
                        playlist = store.getPlaylist(Radio57098_PlaylistManager.this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        // File is older than the allowed age
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (store.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns the status that setStatus persisted, usable from any component; UNKNOWN means
     * nothing was stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences("com.mivorio.dev315366.app339857.Radio57098.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            // valueOf throws IllegalArgumentException for a stored string that is not a
            // PlaylistStatus constant name.
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Radio57098_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Saves through a fresh PlaylistStore and broadcasts PLAYLIST_SAVED with the filename. Null
     * playlist, null or empty filename, or an IOException during save all end in ERROR_SAVING
     * below.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore == null) {
                return;
            }
            try {
                playlistStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // Broadcast that a playlist was saved.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.mivorio.dev315366.app339857.Radio57098.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);
                // This return stops a successful save from reaching the error handling below.
                return; // Success exit point
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // Shared failure tail for bad arguments and a caught IOException; the filename sent may be
        // null or empty.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeping the field and the stored preference in step lets the static helpers report what this
     * instance last set.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339857.Radio57098.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                // commit is synchronous, so the status is on disk before any broadcast that
                // follows.
                editor.commit();
            }
        }
    }

    /**
     * Always sends the current status name; the filename and playlist id extras are added only
     * when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev315366.app339857.Radio57098.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS", status.name());

        if (filename != null) {
            broadcastIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", filename);
        }

        if (playlistId != null) {
            broadcastIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(broadcastIntent);
    }

    /**
     * Reports only the last stored status; it does not check whether the service is alive.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Asks any active store or expander to stop before teardown.
     */
    @Override
    public void onDestroy() {

        // Signal current processes to cancel.
        if (status != PlaylistStatus.SAVING) {
            // The store is left alone while status is SAVING, so destroying the service does not
            // stop a save.
            if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the main thread ahead of queueing, which is what lets CANCEL reach work already
     * running on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action;
        if (intent != null) {
            action = intent.getAction();
            if ("com.mivorio.dev315366.app339857.Radio57098.PlaylistManager.action.CANCEL".equals(action)) {
                // Set first so that the worker notices the cancel even if no store or expander
                // exists yet.
                cancelled = true;

                // Signal current processes to stop work.
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                stopSelf();
            }
        }
        // CANCEL is still queued like any intent, but onHandleIntent has no branch for it and
        // ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Worker-thread dispatch by action, one intent at a time; a null intent or an unknown action
     * is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String action;
        String stringExtra;
        Intent broadcastIntent;
        long maxFileAgeMillisecs;
        if (intent != null) {
            action = intent.getAction();
            if ("com.mivorio.dev315366.app339857.Radio57098.PlaylistManager.action.LOAD".equals(action)) {
                // Load playlist action
                setStatus(PlaylistStatus.LOADING);
                stringExtra = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME");
                // A missing extra gives a maximum age of 86400000 ms, which is 24 hours.
                maxFileAgeMillisecs = intent.getLongExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if (stringExtra != null && !"".equals(stringExtra)) {
                    // Filename has been passed.  Try to load playlist.
                    Playlist playlist = loadPlaylist(stringExtra, maxFileAgeMillisecs);

                // The cancel flag, the store just used, or an expander kept from an earlier EXPAND
                // can each mark this load as cancelled.
                if (!cancelled && (playlistStore == null || !playlistStore.isCancelled()) && (expander == null || !expander.isCancelled())) {
                    if (playlist != null) {
                        if (playlist != null) {
                            broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev315366.app339857.Radio57098.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Published before broadcasting, so receivers reading
                            // getCurrentPlaylist get this playlist.
                            Radio57098_PlaylistManager.currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", stringExtra);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Playlist couldn't be loaded.  Broadcast that
                        broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.mivorio.dev315366.app339857.Radio57098.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Holds the reason left by loadPlaylist, for example STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        broadcastIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", stringExtra);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    // Cancellation is reported as an error broadcast instead of
                    // PLAYLIST_NOT_LOADED.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(stringExtra, null);
                }

                } else {
                    // No filename has been passed.  We can't load a playlist.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // stringExtra is null or empty here, so the FILENAME extra may be left out.
                    broadcastError(stringExtra, null);
                }
            } else if ("com.mivorio.dev315366.app339857.Radio57098.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND adds tracks from four string-array resources, named by id extras, to the
                // current playlist and publishes the result.
                setStatus(PlaylistStatus.EXPANDING);

                // Just expand the current playlist.
                Playlist currentPlaylist = getCurrentPlaylist();

                if (currentPlaylist != null) {
                    String currentPlaylistId = currentPlaylist.getId();

                    // Resource ids missing from the intent default to 0.
                    int filesResId = intent.getIntExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descsResId = intent.getIntExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int typesResId = intent.getIntExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME");
                    // An empty filename disables saving; a null one passes this check, and
                    // savePlaylist then fails it with ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(filename)
                            && intent.getBooleanExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    Playlist playlist = null;
                    String[] files, titles, descs, types;
                    // Unlike a fresh request, an early cancel does no work and leaves playlist
                    // null, then falls through to the shared check below.
                    if (cancelled) {
                        // Reported as cancelled below.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        // Set result to null  (not expanding)
                        playlist = null;

                    } else if (currentPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getTitle());
                            if (expander != null) {
                                files = res.getStringArray(filesResId);
                                titles = res.getStringArray(titlesResId);
                                descs = res.getStringArray(descsResId);
                                types = res.getStringArray(typesResId);

                                // Expand playlist.
                                playlist = expander.addTracks(files, titles, descs, types).build();
                            }
                        }
                    }

                    // Handles both an early cancel and one that arrives on the main thread during
                    // addTracks or build; either way the error broadcast carries the current
                    // playlist id.
                    if (cancelled || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // Broadcast that a playlist was expanded.
                        if (playlist != null) {
                            broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev315366.app339857.Radio57098.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist becomes current, so a later SAVE stores it.
                            Radio57098_PlaylistManager.currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // The save comes after the EXPANDED broadcast, so status then goes to
                        // SAVING and ends in SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev315366.app339857.Radio57098.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING once more and then SAVED or ERROR_SAVING; if there is
                // no current playlist, the result is ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                // Just save current playlist.
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME"));
            }
        }
    }
}
