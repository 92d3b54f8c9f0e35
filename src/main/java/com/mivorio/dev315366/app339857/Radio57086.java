/*
 * Shows one radio station's playlist as a list with transport controls and drives AudioService
 * through start-service intents carrying its play, pause, stop, previous and next actions. From
 * onStart to onStop the screen keeps a binding to the service and three broadcast receivers, the
 * AudioService one feeding state, position and now-playing text back into the views. A station
 * whose arrays hold fetchable PLAYLIST lines gets its playlist loaded, expanded and saved by
 * Radio57086_PlaylistManager, the playlist itself passing through that manager's static
 * setCurrentPlaylist; any other station builds its playlist from the arrays at once. Shuffle and
 * repeat choices live in the shared AudioActivity preferences, the list's scroll position in this
 * activity's own preferences.
 */
package com.mivorio.dev315366.app339857;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * List activity for one radio playlist with play, pause and stop controls. AudioService is bound
 * from onStart to onStop, and three receivers are registered and unregistered in the same window.
 * The playlist is loaded, expanded and saved by Radio57086_PlaylistManager, and results come back
 * as broadcasts.
 */
public class Radio57086 extends SherlockListActivity implements View.OnClickListener {
    /**
     * -1 means not chosen yet; onCreate replaces it with the application theme id from MenuHelper,
     * and onStart passes it to updateActionBar.
     */
    int colorScheme = -1;
    private Radio57086$PlaylistManagerReceiver playlistManagerReceiver;
    // Set while the cache service is bound.
    boolean ringtoneEnabled;
    private Toast toast = null;
    /**
     * Static, so one helper serves every instance; onCreate asks it for the "list" display options
     * of the action bar.
     */
    private static ThemeHelper adHelper = new ThemeHelper();
    /**
     * The station playlist shown in the list; null until one is built or loaded, so most methods
     * test it first.
     */
    Playlist playlist;
    boolean stateFlag;
    private CacheStatusTask trackInfoTask;
    private View trackInfoView;
    boolean showingTrackInfo;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String trackShoutcast;
    String trackPath;
    int trackInfoScrollY;
    /**
     * Track whose info is being fetched: set by the track info menu entry, saved across recreation
     * as GettingTrackInfo, and cleared when its asset can't be opened or the screen is destroyed.
     */
    AudioItem pendingTrack;
    AudioService audioService;
    /**
     * The running track info loader, cancelled by onDestroy.
     */
    TrackInfoTask pendingTask;
    PendingTask pendingWork;
    /**
     * With bindingPending, keeps onStart from binding twice and tells onStop whether there is a
     * binding to release.
     */
    boolean serviceBound = false;
    private boolean bindingPending = false;
    private Radio57086$AudioServiceReceiver audioServiceReceiver;
    AudioCacheService cacheService;
    private Radio57086$SetRingtoneReceiver setRingtoneReceiver;
    private final Handler mainHandler = new Handler();
    /**
     * When true, the next updateListAdapter that has both a playlist and a service may start track
     * 0 and then clears it; onCreate resets it to false.
     */
    boolean needsListRefresh;
    private ServiceConnection audioConnection = new StreamServiceConnection(this);
    private ServiceConnection cacheConnection = new StreamCacheConnection(this);
    private Parcelable listState;
    /**
     * Last text passed to setTrackTitle; saved as StatusText and compared with the no_track string
     * by the service receiver.
     */
    String statusText;
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner requested before the options menu existed, so onCreateOptionsMenu can
     * show it then.
     */
    private boolean refreshInProgress;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Whether the options menu keeps its refresh item; set only for expandable stations.
     */
    private boolean needRefreshAction;
    private ImageView backgroundImage;
    /**
     * True when the station's arrays hold a PLAYLIST line with a file; it decides between loading
     * through the manager and building directly, and gates the save on stop and the reload on
     * restart.
     */
    private boolean playlistExpandable;
    SeekBar seekBar;
    TextView timeView;
    private TextView trackTitleView;

    /**
     * Started on a Paused broadcast and stopped by stopBlinking; it ticks once a second on the
     * main thread.
     */
    ProgressTicker progressTimer = new ProgressTicker(new StreamBlinkRunnable(this));
    /**
     * Posted by updateNowPlaying one second ahead while the service plays.
     */
    Runnable progressUpdater = new StreamProgressRunnable(this);

    // Members the helpers reach through these bridges, named as in Radio57096 and Radio57101.
    static String formatTime(int position) { return TimeFormatter.format(position); }
    static boolean hasCachedCopy(Radio57086 radio, String uri) { return radio.isTrackCached(uri); }
    static boolean access$3700() { return true; }
    static void clearPendingTrack(Radio57086 radio) { radio.pendingTrack = null; }
    static boolean autoResume() { return false; }
    static void resetTrackInfoScroll(Radio57086 radio) { radio.trackInfoScrollY = 0; }
    static void clearTrackInfoTask(Radio57086 radio) { radio.pendingTask = null; }
    static void showElapsedTime(Radio57086 radio, String s) { radio.setElapsedText(s); }
    static void startTimeBlink(Radio57086 radio) { radio.startBlinking(); }
    static void playFirstTrack(Radio57086 radio) { radio.playTrack(0); }
    static void clearPendingRefresh(Radio57086 radio) { radio.needsListRefresh = false; }
    static void clearPendingTask(Radio57086 radio) { radio.pendingWork = null; }

    /**
     * Builds the text for sharing a track. A titled item gets its non-empty artist, album and year
     * in brackets, and items that show their URI get it appended after a space; an untitled item
     * falls back to its URI, a null item to an empty string. The result is wrapped in the
     * listening_to string.
     */
    private String getNowPlayingText(AudioItem item) {
        String text = "";
        if(item != null) {
            text = item.getTitle();
            if(text != null && text.length() > 0) {
                String parts = "";
                for(String part : new String[]{item.getArtist(), item.getAlbum(), item.getYear()}) {
                    if(part != null && part.length() > 0) {
                        // Only non-empty parts are joined, so missing tags leave no stray commas:
                        // title "Song", artist "A", no album and year "1999" give "Song (A,
                        // 1999)".
                        parts = parts.length() > 0 ? parts + ", " + part : part;
                    }
                }
                if(parts.length() > 0) {
                    text = text + " (" + parts + ")";
                }
                if(item.showsUri()) {
                    text = text + " " + item.getUri();
                }
            } else {
                text = item.getUri() != null ? item.getUri() : "";
            }
        }
        return this.getString(R.string.listening_to, new Object[]{text});
    }

    /**
     * Asks the playlist manager to load the station's saved JSON file, passing maxAge as
     * MAX_AGE_MILLISECS: a day from onCreate and onRestart, or 0 while track info is being
     * restored. The outcome arrives as one of the manager broadcasts registered in onStart.
     */
    private void loadPlaylistFile(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57086.PlaylistManager.action.LOAD", null, this, Radio57086_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57086_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(intent);
    }

    /**
     * Shows the current playlist in the list: the first call creates the PlaylistAdapter with the
     * station's row layout, later calls hand the existing adapter the new playlist. A null list
     * view does nothing.
     */
    void updateListAdapter(ListView listView) {
        if(listView != null) {
            if(this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio57086));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            // Restores the scroll position that saveListPosition stored; with nothing stored the
            // list goes to row 0 at offset 0.
            SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
            if(preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(listIndex, listTop);
            }

            if(this.needsListRefresh && this.playlist != null && this.audioService != null) {
                boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                // Starts track 0 when the service is stopped, or paused on another station's
                // playlist; a service that is playing anything, or paused on this station, is left
                // alone.
                if(this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                    this.playTrack(0);
                }

                // Cleared even when nothing was started, so the check runs only once per request.
                this.needsListRefresh = false;
            }

        }
    }

    /**
     * Applies the mode to both the screen's playlist and the service's, so neither keeps the old
     * one, then stores it as PLAYLIST_MODE, the first source getPlaylistMode reads.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if(this.playlist != null) {
            this.playlist.setPlaylistMode(mode);
        }

        Playlist servicePlaylist = null;
        if(this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }

        if(servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }

        SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes before returning, so the stored mode is in place for the next
                // read.
                editor.commit();
            }
        }

        // Menu items pass null, so only a click on the shuffle box shows a toast.
        if(message != null && message.length() > 0) {
            this.showToast(message);
        }

    }

    /**
     * Same order as for shuffle: the service first, then the screen's playlist, then REPEAT_MODE
     * in the shared preferences, which the repeat box reads to pick the next mode.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if(this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }

        if(this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }

        SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        // Repeat box clicks pass a message string; the menu items pass null and stay silent.
        if(message != null && message.length() > 0) {
            this.showToast(message);
        }

    }

    /**
     * One Toast is created on first use and reused, its text replaced on each call; null or empty
     * text shows nothing.
     */
    private void showToast(String s) {
        if (s != null && s.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (this.toast != null) {
                this.toast.setText(s);
                this.toast.show();
            }
        }

    }

    /**
     * The pause button shows only when playing is true and the service holds this station's
     * playlist; in every other case the play button shows instead. Both buttons are looked up on
     * first use and then cached.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause;
        if (playing && isPlayingThisPlaylist())
            showPause = true;
        else
            showPause = false;
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
            if (showPause)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
    }

    void setElapsedText(String s) {
        if (timeView == null)
            timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null)
            timeView.setText(s);
    }

    /**
     * Plays the list row at id: marks it current in the screen's playlist, installs that playlist
     * in the service with auto-resume off, and sends the play action with TRACK_INDEX. Nothing is
     * sent while there is no service or the adapter has no item at id.
     */
    void playTrack(int id) {
        if (playlist != null)
            playlist.setCurrentIndex(id);
        // The item comes from the list adapter, so the adapter must exist before a track can be
        // played.
        AudioItem item = (AudioItem) getListAdapter().getItem(id);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", id);
            startService(intent);
            // Clearing the cached view makes updateNowPlaying fetch the title again, because it
            // sets the title only while this field is null.
            trackTitleView = null;
            // Before the first connection the play intent also serves as the bind intent; once
            // bound, the now-playing views are refreshed at once.
            if (!serviceBound) {
                bindingPending = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * True only when the cache service is connected, the URI is non-empty and a file exists at the
     * path the cache service gives for that URI.
     */
    boolean isTrackCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists();
    }

    /**
     * Installs newPlaylist in the service while keeping the service's current track. A null
     * newPlaylist or missing service changes nothing. When the service's playlist still matches
     * the screen's, only the playback state is carried over.
     */
    void syncPlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.matches(playlist)) {
                    // The service holds another station's playlist, so it keeps it and newPlaylist
                    // is not installed.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                        return;
                    int index = servicePlaylist.getCurrentIndex();
                    // Find the service's current track in the new playlist when the index no longer matches.
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                // Copies the service's state, so newPlaylist reports it too.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // Also reached when the service had no playlist yet; newPlaylist then goes in with its
            // own index and state.
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    /**
     * The text is stored in statusText before it is drawn, so it is saved with the instance even
     * when the view can't be found.
     */
    void setTrackTitle(String s) {
        statusText = s;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(s);
    }

    /**
     * Does nothing until the elapsed-time view has been looked up. Afterwards the view is forced
     * VISIBLE.
     */
    void stopBlinking() {
        if (progressTimer != null && timeView != null) {
            progressTimer.stop();
            timeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The seek bar is looked up on first use; onStop clears it so the next call finds it again.
     * The time resets to 0:00 with or without a seek bar.
     */
    void resetSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setElapsedText("0:00");
    }

    /**
     * ProgressTicker.start drops any queued tick first, so repeated Paused broadcasts keep a
     * single once-a-second blink.
     */
    void startBlinking() {
        if (progressTimer != null)
            progressTimer.start();
    }

    /**
     * Starts a refresh. A playlist with no tracks, but with this station's path, mode, owner and
     * repeat OFF, goes to the manager through setCurrentPlaylist. The intent names the four arrays
     * the manager rebuilds the tracks from, plus the file it saves to afterwards. The refresh
     * spinner stays up until hideRefreshProgress.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57086.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio57086_PlaylistManager.class);
        PlaylistMode expandmode = getPlaylistMode();
        Playlist expandingplaylist = (new PlaylistBuilder(this)).setPath("Radio57086/radio_playlist_339857_315366_57086").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(expandmode).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (expandingplaylist != null) {
            // The playlist is handed over before startService, so it is in place when the manager
            // handles the intent.
            Radio57086_PlaylistManager.setCurrentPlaylist(expandingplaylist);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILES_RES_ID", R.array.Radio57086_track_files);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio57086_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio57086_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio57086_track_types);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57086_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Prefers the PLAYLIST_MODE stored by setPlaylistMode, then the screen's playlist, then the
     * service, then SEQUENTIAL. A stored name that is no PlaylistMode constant makes valueOf
     * throw.
     */
    final PlaylistMode getPlaylistMode() {
        String savedMode = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (mode == null)
            if (playlist != null)
                mode = playlist.getPlaylistMode();
            else
            if (audioService != null)
                mode = audioService.getPlaylistMode();
            else
                mode = PlaylistMode.SEQUENTIAL;
        return mode;
    }

    /**
     * Stores the first visible row and its top offset, for example row 5 scrolled 12 pixels up as
     * listIndex 5 and listTop -12, which updateListAdapter passes back to setSelectionFromTop.
     * With a playlist, its state name and current index are stored too. Called from onPause and
     * before a refresh.
     */
    private void saveListPosition()
    {
        int i = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if(preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null)
            {
                editor.putInt("listIndex", i);
                editor.putInt("listTop", top);
                if(playlist != null)
                {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Compares playlist ids only, so an expanded copy of this station counts as the same playlist;
     * false while there is no service or no playlist.
     */
    final boolean isPlayingThisPlaylist()
    {
        boolean playingThis = false;
        if(audioService != null && playlist != null)
            playingThis = playlist.isSamePlaylist(audioService.getPlaylist());
        return playingThis;
    }

    /**
     * With the refresh item in place it puts an indeterminate progress view in it; before the menu
     * exists the request is kept in refreshInProgress for onCreateOptionsMenu.
     */
    private void showRefreshProgress()
    {
        if(refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else
        {
            refreshInProgress = true;
        }
    }

    /**
     * Clears both the item's progress view and any request still waiting for the menu.
     */
    final void hideRefreshProgress()
    {
        if(refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        refreshInProgress = false;
    }

    /**
     * Refreshes the views from the service, and only for this station's playlist. An active
     * service sets the title while the title view isn't cached yet, shows the position with -1 as
     * 0:00 and, while playing, schedules progressUpdater one second later; an inactive service
     * shows 0:00. The buttons follow isPlaying in both cases.
     */
    final void updateNowPlaying()
    {
        if(audioService != null && isPlayingThisPlaylist())
        {
            if(audioService.isActive())
            {
                if(trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                int i = audioService.getPosition();
                if(i != -1)
                    setElapsedText(TimeFormatter.format(i));
                else
                    setElapsedText("0:00");
                if(audioService.isPlaying() && timeView != null)
                    timeView.postDelayed(progressUpdater, 1000L);
            } else
            {
                setElapsedText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Hands the current playlist to the manager and asks it to save to the station's JSON file;
     * onStop calls it for expandable stations.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57086.PlaylistManager.action.SAVE", null, this, Radio57086_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57086_playlist.json");
        Radio57086_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    public void onBackPressed()
    {
        // ActivityTracker is told before the default handling finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches the control buttons and the shuffle and repeat boxes. Play, pause and stop go to
     * the service as start-service intents; previous and next reach the service only while it
     * holds this station's playlist, and otherwise just move the screen's current row.
     */
    @Override
    public void onClick(View view)
    {
        if(view != null)
        {
            int id = view.getId();
            if(id == R.id.play)
            {
                if(audioService != null)
                {
                    // The service receives the screen's playlist before the play intent, so
                    // TRACK_INDEX refers to that playlist; with no playlist the index sent is 0.
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int index;
                    if(playlist != null)
                        index = playlist.getCurrentIndex();
                    else
                        index = 0;
                    intent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", index);
                    intent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else
            if(id == R.id.pause)
            {
                if(audioService != null)
                {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else
            if(id == R.id.stop)
            {
                if(audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else
            if(id == R.id.prev)
            {
                // isPlayingThisPlaylist is true only with a service, so audioService is non-null
                // in this branch.
                if(isPlayingThisPlaylist())
                {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else
                if(playlist != null)
                {
                    playlist.previous();
                    BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                    if(baseadapter != null)
                        baseadapter.notifyDataSetChanged();
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else
            if(id == R.id.next)
            {
                if(isPlayingThisPlaylist())
                {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else
                if(playlist != null)
                {
                    // MANUAL wraps from the last track to the first even when repeat is OFF.
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                    if(baseadapter != null)
                        baseadapter.notifyDataSetChanged();
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else
            if(id == R.id.indicator_shuffle_box)
            {
                // Any mode other than SEQUENTIAL counts as on, so the click turns shuffle off.
                if(getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                else
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
            } else
            if(id == R.id.indicator_repeat_box)
            {
                SharedPreferences repeatPreferences = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE);
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the stored
                // mode, or from OFF when none is stored.
                RepeatMode repeatmode = RepeatMode.valueOf(repeatPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch(repeatmode)
                {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;

                default:
                    break;
                }
            }
        }
    }

    /**
     * The menu item id carries the row position set in onCreateContextMenu. Group 4 is the share
     * entry and group 6 track info.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuitem)
    {
        int index = menuitem.getItemId();
        // An item without a row, or a screen without a playlist, goes to the superclass.
        if(index == -1 || playlist == null)
            return super.onContextItemSelected(menuitem);
        // getItem returns null for a row outside the playlist; sharing then shows an error toast
        // and track info does nothing.
        AudioItem audioitem = playlist.getItem(index);
        switch(menuitem.getGroupId())
        {
        case 4:
            if(audioitem != null)
            {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getNowPlayingText(audioitem));
                startActivity(intent);
            } else
            {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
            return true;

        case 6:
            if(audioitem != null)
            {
                pendingTrack = audioitem;
                // Dialog 3 is the progress dialog; onPrepareDialog starts the loader for
                // pendingTrack.
                showDialog(3);
            }
            return true;

        default:
            return super.onContextItemSelected(menuitem);
        }
    }

    /**
     * Builds the screen and gets a playlist by one of three paths. While the manager is already
     * loading or expanding, no new request is made and only an expansion shows the spinner.
     * Otherwise an expandable station asks the manager for its saved file, and any other station
     * builds its playlist from the arrays and fills the list at once.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        ViewStub viewstub = (ViewStub)findViewById(R.id.music_controls);
        if(viewstub != null)
        {
            viewstub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the ids from radio_controls, which
            // the button lookups below rely on.
            viewstub.setInflatedId(-1);
            View view = viewstub.inflate();
            if(view == null)
            {
                viewstub.setVisibility(View.GONE);
            } else
            {
                TextView textview = (TextView)view.findViewById(R.id.track_title);
                if(textview != null)
                {
                    try
                    {
                        textview.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch(IllegalArgumentException illegalargumentexception)
                    {
                        // keep the layout's default text color
                    }
                }
            }
        }
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null)
            playButton.setOnClickListener(this);
        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null)
            pauseButton.setOnClickListener(this);
        if(stopButton == null)
            stopButton = (ImageButton)findViewById(R.id.stop);
        if(stopButton != null)
            stopButton.setOnClickListener(this);
        // Only the first onCreate of this instance fetches the theme id.
        if(colorScheme == -1)
            colorScheme = MenuHelper.getThemeId(this);
        ActionBar actionbar = getSupportActionBar();
        if(actionbar != null)
        {
            MenuHelper.setupActionBar(actionbar, false, adHelper.get(this, "list"));
            MenuHelper.applyTheme(this, actionbar, colorScheme);
        }
        ListView listview = getListView();
        registerForContextMenu(listview);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if(backgroundImage != null)
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio57086_background_image);
        View view1 = findViewById(R.id.background_frosting);
        if(view1 != null)
            view1.setBackgroundColor(0x7f333333);
        boolean trackInfoRequested;
        if(bundle != null)
        {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            pendingTrack = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            // True when a track info fetch was under way or its dialog was open before recreation;
            // it sets maxAge to 0 below.
            trackInfoRequested = pendingTrack != null || showingTrackInfo;
            trackTitle = bundle.getString("TrackInfoTitle");
            trackAlbum = bundle.getString("TrackInfoAlbum");
            trackArtist = bundle.getString("TrackInfoArtist");
            trackYear = bundle.getString("TrackInfoYear");
            trackShoutcast = bundle.getString("TrackInfoShoutcast");
            trackPath = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if(statusText != null)
                setTrackTitle(statusText);
            refreshInProgress = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else
        {
            trackInfoRequested = false;
        }
        needsListRefresh = false;
        if(Radio57086_PlaylistManager.isLoadingOrExpanding(this))
        {
            // A recreated screen already restored both flags from its bundle; a fresh one works
            // them out from the arrays.
            if(bundle == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio57086_track_types, R.array.Radio57086_track_files);
                needRefreshAction = playlistExpandable;
            }
            if(Radio57086_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        } else
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio57086_track_types, R.array.Radio57086_track_files);
            if(playlistExpandable)
            {
                needRefreshAction = true;
                // Reuse a saved playlist up to a day old unless track info is being restored.
                long maxAge;
                if(!showingTrackInfo && !trackInfoRequested)
                    maxAge = 86400000L;
                else
                    maxAge = 0L;
                loadPlaylistFile(maxAge);
            } else
            {
                // Stations without an expandable line need no manager: the builder reads the four
                // arrays itself and the list is filled at once.
                playlist = (new PlaylistBuilder(this)).setPath("Radio57086/radio_playlist_339857_315366_57086").setTracks(this, R.array.Radio57086_track_files, R.array.Radio57086_track_titles, R.array.Radio57086_track_descriptions, R.array.Radio57086_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                updateListAdapter(listview);
            }
        }
        // The hardware volume keys adjust media volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        ActivityHook.attach(this);
    }

    /**
     * Entries use the row position as item id. The header falls back to a generic title when the
     * item is null.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        int i = ((AdapterView.AdapterContextMenuInfo)contextmenuinfo).position;
        // A long press on a row outside the playlist adds no entries.
        if(playlist != null && playlist.isValidIndex(i))
        {
            AudioItem audioitem = playlist.getItem(i);
            if(audioitem != null)
            {
                contextmenu.setHeaderTitle(audioitem.getTitle());
                contextmenu.add(6, i, 0, R.string.audio_context_menu_track_info);
            } else
            {
                contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            contextmenu.add(4, i, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected Dialog onCreateDialog(int i)
    {
        // Dialog 2 holds the track info view, kept in trackInfoView for onPrepareDialog and
        // onSaveInstanceState; dialog 3 is an indeterminate progress dialog with its own cancel
        // listener. The activity creates each id once and reuses it, while onPrepareDialog runs
        // before every show.
        Dialog dialog;
        switch(i)
        {
        case 2:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ResetDownloadFlagClickListener(this)).setOnCancelListener(new ResetDownloadFlagListener(this)).create();
            break;

        case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelTrackInfoListener(this));
            break;

        default:
            dialog = super.onCreateDialog(i);
            break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The station menu comes first with its share item removed, then the shared default menu.
        // The refresh item stays only when needRefreshAction is set, and a spinner requested
        // before the menu existed is shown now.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        menu.removeItem(R.id.share);
        inflater.inflate(R.menu.default_options_menu, menu);
        if(needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if(refreshInProgress)
                showRefreshProgress();
        } else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        // The track info loader is cancelled with interruption allowed, and the service and track
        // references are dropped.
        if(pendingTask != null)
        {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingTrack = null;
        audioService = null;
        if(backgroundImage != null)
        {
            // Both the image and the background drawable are released from the view before the
            // field is cleared.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listview, View view, int i, long l)
    {
        // The row position is the playlist index.
        playTrack(i);
        super.onListItemClick(listview, view, i, l);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        boolean handled;
        // Items handled here return true; the rest go on to MenuHelper and then to the superclass.
        switch(menuitem.getItemId())
        {
        case R.id.stop:
            if(audioService != null)
            {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            handled = true;
            break;

        case R.id.refresh:
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;

        // The shuffle items set the mode but return false, so MenuHelper and the superclass still
        // receive them.
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            handled = false;
            break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            handled = false;
            break;

        // The repeat items change the mode only when a playlist exists; otherwise they go on
        // unhandled.
        case R.id.repeat_mode_off:
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
                break;
            }
            handled = false;
            break;

        case R.id.repeat_mode_single:
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
                break;
            }
            handled = false;
            break;

        case R.id.repeat_mode_all:
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
                break;
            }
            handled = false;
            break;

        case R.id.goto_current_track:
            // Always answers with the no_current_track toast.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;

        default:
            handled = false;
            break;
        }
        return handled || MenuHelper.handleOptionsItem(this, menuitem) || super.onOptionsItemSelected(menuitem);
    }

    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);
        super.onPause();
        // The position is saved on every pause, so the next updateListAdapter can restore it.
        saveListPosition();
    }

    /**
     * Shows the field's heading, divider and text when value is non-empty and hides all three
     * otherwise. Returns true when shown.
     */
    private boolean showTrackInfoField(int heading, int line, int text, String value)
    {
        int visibility = value != null && value.length() > 0 ? View.VISIBLE : View.GONE;
        // All three ids must exist in the audio_track_info layout, as the lookups are used without
        // null checks.
        trackInfoView.findViewById(heading).setVisibility(visibility);
        trackInfoView.findViewById(line).setVisibility(visibility);
        TextView textView = (TextView)trackInfoView.findViewById(text);
        textView.setText(value);
        textView.setVisibility(visibility);
        return visibility == View.VISIBLE;
    }

    /**
     * Dialog 2: fills the info view, showing only the fields that have a value. Dialog 3: starts
     * the loader that fits the track type.
     */
    @Override
    protected void onPrepareDialog(int i, Dialog dialog)
    {
        super.onPrepareDialog(i, dialog);
        if(i == 2)
        {
            // Filled only while showingTrackInfo is set; an empty or missing title shows
            // track_has_no_title.
            if(showingTrackInfo && trackInfoView != null)
            {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if(titleText != null)
                {
                    if(trackTitle != null && trackTitle.length() > 0)
                        titleText.setText(trackTitle);
                    else
                        titleText.setText(getString(R.string.track_has_no_title));
                }
                showTrackInfoField(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackArtist);
                showTrackInfoField(R.id.album_heading, R.id.album_line, R.id.album_text, trackAlbum);
                showTrackInfoField(R.id.year_heading, R.id.year_line, R.id.year_text, trackYear);
                showTrackInfoField(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackShoutcast);
                // Only a shown description gets a ScrollToPositionRunnable posted to the scroll
                // view.
                if(showTrackInfoField(R.id.description_heading, R.id.description_line, R.id.description_text, trackPath))
                {
                    ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                    scrollView.post(new ScrollToPositionRunnable(this, scrollView));
                }
            }
        } else
        if(i == 3)
        {
            AudioItem item = pendingTrack;
            if(item != null)
            {
                // Live streams go to ArtTask with their URI. Other tracks share one metadata
                // callback, with MetadataTask for packaged assets and FileTrackInfoTask for
                // anything else. The running task is kept in pendingTask so onDestroy can cancel
                // it.
                if(item.getSource().isLiveStream())
                {
                    pendingTrack = item;
                    StreamInfoDialogCallback streamCallback = new StreamInfoDialogCallback(this, item);
                    ArtTask artTask = new ArtTask(streamCallback);
                    pendingTask = artTask;
                    artTask.execute(new String[] {
                        item.getUri()
                    });
                } else
                {
                    pendingTrack = item;
                    MetadataCallbackRadio57086 callback = new MetadataCallbackRadio57086(this, item);
                    if(item.isAsset())
                    {
                        MetadataTask metadataTask = new MetadataTask(callback);
                        pendingTask = metadataTask;
                        try
                        {
                            String uri = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Assets sit under the playlist's folder: folder "Radio57086" and URI
                            // "a.mp3" open "Radio57086/a.mp3"; an empty or missing folder opens
                            // the URI as it is.
                            String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            metadataTask.execute(new AssetFileDescriptor[] {
                                getAssets().openFd(path)
                            });
                        }
                        catch(IOException ioexception)
                        {
                            // openFd throws for a missing asset and for one stored compressed; the
                            // fetch is then dropped and ShowTrackInfoTask is posted to the main
                            // thread instead.
                            ioexception.printStackTrace();
                            pendingTask = null;
                            pendingTrack = null;
                            if(mainHandler != null)
                                mainHandler.post(new ShowTrackInfoTask(this, item));
                        }
                    } else
                    {
                        FileTrackInfoTask fileTask = new FileTrackInfoTask(callback);
                        pendingTask = fileTask;
                        fileTask.execute(new String[] {
                            item.getUri()
                        });
                    }
                }
            } else
            if(mainHandler != null)
                mainHandler.post(new UnableTrackInfoToast(this));
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Only expandable stations react. EXPANDED status asks for a new expansion, SAVED reloads
        // the file if it is no older than a day, and any other status leaves the playlist as it
        // is.
        if(playlistExpandable)
        {
            ActivityTracker.onRestart();
            PlaylistStatus playliststatus = Radio57086_PlaylistManager.readStatus(this);
            if(playliststatus == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else
            if(playliststatus == PlaylistStatus.SAVED)
                loadPlaylistFile(86400000L);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
        // Applied to the list in onResume and then cleared, so it is used once.
        listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        // Also kept in listState, which onResume applies and clears.
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        // The keys match the ones onCreate reads back. GettingTrackInfo is written only while a
        // fetch is pending and the scroll offset only while the info dialog shows, so onCreate's
        // default of 0 applies otherwise.
        if(pendingTrack != null)
            bundle.putParcelable("GettingTrackInfo", pendingTrack);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if(showingTrackInfo && trackInfoView != null)
        {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if(view != null)
            {
                trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackTitle);
        bundle.putString("TrackInfoAlbum", trackAlbum);
        bundle.putString("TrackInfoArtist", trackArtist);
        bundle.putString("TrackInfoYear", trackYear);
        bundle.putString("TrackInfoShoutcast", trackShoutcast);
        bundle.putString("TrackInfoDescription", trackPath);
        bundle.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityTracker.onStart(this);
        MenuHelper.updateActionBar(getSupportActionBar(), colorScheme);
        // Binds with BIND_AUTO_CREATE. bindingPending blocks a second bind until onStop
        // clears both flags.
        if(!serviceBound && !bindingPending)
        {
            bindingPending = true;
            Intent intent = new Intent("com.mivorio.dev315366.app339857.audio.action.START", null, this, AudioService.class);
            // PLAYER_TYPE 3 is the same value the play button sends.
            intent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is registered only while its field is null, and onStop nulls the field
        // after unregistering, so each start registers it once.
        if(audioServiceReceiver == null)
        {
            IntentFilter intentfilter = new IntentFilter("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED");
            intentfilter.addAction("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter.addAction("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED");
            intentfilter.addAction("com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED");
            intentfilter.addAction("com.mivorio.dev315366.app339857.broadcast.ERROR");
            intentfilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio57086$AudioServiceReceiver(this);
            if(audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, intentfilter);
        }
        if(setRingtoneReceiver == null)
        {
            IntentFilter intentfilter = new IntentFilter("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET");
            intentfilter.addAction("com.mivorio.dev315366.app339857.SetRingtoneService.ERROR");
            intentfilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio57086$SetRingtoneReceiver(this);
            if(setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, intentfilter);
        }
        if(playlistManagerReceiver == null)
        {
            IntentFilter intentfilter = new IntentFilter("com.mivorio.dev315366.app339857.Radio57086.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentfilter.addAction("com.mivorio.dev315366.app339857.Radio57086.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentfilter.addAction("com.mivorio.dev315366.app339857.Radio57086.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter.addAction("com.mivorio.dev315366.app339857.Radio57086.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentfilter.addAction("com.mivorio.dev315366.app339857.Radio57086.PlaylistManager.broadcast.ERROR");
            intentfilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio57086$PlaylistManagerReceiver(this);
            if(playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, intentfilter);
        }
        // With no service yet, as on a first start, this does nothing.
        updateNowPlaying();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // An expandable station's playlist is saved on every stop unless the manager is already
        // saving or expanding.
        if(playlistExpandable && !Radio57086_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if(trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        // Unbinds also when only a bind request is outstanding, because bindService has already
        // been called; both flags are reset so the next onStart binds again.
        if(serviceBound || bindingPending)
        {
            unbindService(audioConnection);
            serviceBound = false;
            bindingPending = false;
        }
        if(audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if(playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // The cached views are dropped so the next start looks them up again; updateNowPlaying
        // then sets the title afresh because the title view is null.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

}
