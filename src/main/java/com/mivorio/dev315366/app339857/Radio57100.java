/*
 * List activity that shows one station's playlist, controls playback through a bound AudioService
 * and keeps its controls in step with that service. onCreate either builds the list at once from
 * resource arrays or, for an expandable list, asks Radio57100_PlaylistManager to load a saved
 * copy, and PlaylistManagerReceiver delivers the result. onStart binds the service and registers
 * three receivers; onStop unbinds, unregisters and saves. Button clicks, list taps and
 * context-menu picks send play, pause, stop, next and previous intents to the service, cache
 * requests to AudioCacheService and ringtone requests to SetRingtoneService. Shuffle and repeat
 * modes are kept in the AudioActivity shared preferences, which the receiver and later launches
 * read. The track-info dialog state is saved and restored with the instance state.
 */
package com.mivorio.dev315366.app339857;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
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
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Radio57100 extends SherlockListActivity implements View.OnClickListener
{
    private static boolean sFirstLaunch = true;

    // RECEIVERS
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * onStart creates and registers each receiver only while its field is null, and onStop
     * unregisters and nulls it. The field therefore tells whether that receiver is currently
     * registered.
     */
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
   
    // TASKS
    private CacheRefreshTask2 backgroundTask;
    /**
     * The background fetch behind the track-info dialog. onPrepareDialog(3) sets it, onDestroy
     * cancels it, and clearTrackInfoTask nulls it.
     */
    TrackInfoTask trackInfoTask;
    PendingTask playlistFetchTask;

    /**
     * Passed to PlaylistBuilder.setPath both for the fixed list built in onCreate and for the
     * reference list sent in expandPlaylist.
     */
    private static final String PLAYLIST_URL = "Radio57100/radio_playlist_339857_315366_57100";
    /**
     * Every load, save and expand request this class sends to the manager carries this file name.
     */
    private static final String PLAYLIST_FILE_NAME = "Radio57100_playlist.json";
    
    /**
     * Added to an adapter or menu position to get a playlist index. It starts at 0 and this class
     * never changes it, so positions and indices are equal here.
     */
    private int listOffset;

    // STATE
    private boolean retainingInstance;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
     * and then cleared.
     */
    private Parcelable listState;
    /**
     * serviceConnected and bindingRequested decide together whether onStart binds and whether
     * onStop unbinds.
     */
    boolean serviceConnected = false;
    private boolean bindingRequested = false;
    boolean finishRequested = false;
    
    /**
     * -1 means the theme has not been read yet. onCreate fetches it from MenuHelper only in that
     * case.
     */
    int themeId = -1;

    // UI
    private View trackInfoView;
    /**
     * A single Toast is reused by showToast, so each new message replaces the text of the toast
     * already on screen.
     */
    private Toast toast = null;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    // RINGTONE SETTING UI
    private boolean ringtoneEnabled = false;
    /**
     * These flags gate both the context-menu entries and their handlers. Ringtone, notification
     * and alarm start false and share starts true, and nothing in this class changes them.
     */
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;

    // MENU
    private MenuItem refreshMenuItem;
    /**
     * While false, onCreateOptionsMenu removes the share item.
     */
    private boolean showShareAction = false;
    /**
     * Whether the options menu keeps the refresh item. It is set when the playlist is expandable
     * and is saved across recreation.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    /**
     * Records a spinner request made before the refresh item existed. onCreateOptionsMenu carries
     * it out once the item has been found.
     */
    private boolean progressWhenReady;

    // BACKGROUND IMAGES
    private ImageView backgroundImage;
    
    // CONTENT STYLE
    private static ThemeHelper contentStyler = new ThemeHelper();
    
    // TRACK INFO DIALOG STATE
    boolean showingTrackInfo;
    /**
     * Scroll offset of the track-info text. It is saved only while the dialog shows, and onCreate
     * restores it with 0 as the default.
     */
    int trackInfoScrollY;
    /**
     * Values shown by dialog 2. A null or empty value hides its heading, divider line and text
     * together.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose information is being fetched. It is set before showDialog(3) and saved as
     * GettingTrackInfo, and when it is restored onCreate asks for a playlist load with no age
     * limit.
     */
    AudioItem pendingTrackInfoItem;
    
    //NOWPLAYING UI
    String statusText;

    // PLAYBACK
    private PlaybackSource playerType = PlaybackSource.STREAM;
    /**
     * The list this screen shows. The service can hold a different one, and isPlayingThisPlaylist
     * tells the two apart.
     */
    Playlist playlist;
    /**
     * When true, the next updateListView that has both a playlist and a service starts track 0 if
     * the service is stopped or playing another list, then clears the flag.
     */
    boolean needsPlaybackSync;
    /**
     * Null until the service connection provides it, and again after onDestroy.
     */
    AudioService audioService;
    private ServiceConnection audioServiceConnection;
    /**
     * While this is null, the cache actions start AudioCacheService with an intent instead of
     * calling it directly.
     */
    AudioCacheService audioCacheService;
    private ServiceConnection cacheServiceConnection;
    
    // NOWPLAYING UI, RECEIVER-SPECIFIC
    private TextView trackTitleView;
    /**
     * Looked up lazily. onStop nulls seekBar and trackTitleView, so later lookups use the current
     * layout.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    
    // PROGRESS UI
    ProgressTicker progressIndicator;
    
    /**
     * Used by onPrepareDialog to post the reset and error tasks, so they run after dialog
     * preparation has returned.
     */
    private final Handler handler = new Handler();
    
    /**
     * The display rotation read at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;
    boolean playerReady;
    
    // Members the helpers reach through these bridges, named as in Radio57096 and Radio57101.
    static String formatTime(int position) { return TimeFormatter.format(position); }
    /**
     * Static bridges called by the outside helper classes. Most of them forward to one member of
     * the given activity, while access$3700 and autoResume return fixed values.
     */
    static boolean hasCachedCopy(Radio57100 radio, String uri) { return radio.isTrackCached(uri); }
    static boolean access$3700() { return true; }
    static void clearPendingTrack(Radio57100 radio) { radio.pendingTrackInfoItem = null; }
    static boolean autoResume() { return false; }
    static void resetTrackInfoScroll(Radio57100 radio) { radio.trackInfoScrollY = 0; }
    static void clearTrackInfoTask(Radio57100 radio) { radio.trackInfoTask = null; }
    static void showElapsedTime(Radio57100 radio, String s) { radio.setTimeText(s); }
    /**
     * progressIndicator is created in the constructor, so it is non-null here.
     */
    static void startTimeBlink(Radio57100 radio) { radio.progressIndicator.start(); }
    /**
     * playTrack(0) does nothing unless the adapter's first item and the service both exist.
     */
    static void playFirstTrack(Radio57100 radio) { radio.playTrack(0); }
    static void clearPendingRefresh(Radio57100 radio) { radio.needsPlaybackSync = false; }
    static void clearPendingTask(Radio57100 radio) { radio.playlistFetchTask = null; }

    /**
     * The connections and the ticker are made once per activity object. onStart and onStop then
     * bind and unbind with the same ServiceConnection, which unbindService requires.
     */
    public Radio57100()
    {
        super();
        audioServiceConnection = new RadioServiceConnection3(this);
        cacheServiceConnection = new CacheServiceConnection7(this);
        progressIndicator = new ProgressTicker(new VisibilityBlinkTask(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed()
    {
        // ActivityTracker is told first; the default handling that follows finishes the activity.
        ActivityTracker.onBackPressed(this);

        super.onBackPressed();
    }

    /**
     * Handles the control buttons. Play always gives this playlist to the service first, so
     * pressing play moves the service from another list to this one.
     */
    @Override
    public void onClick(View view)
    {
        if (view == null)
            return;

        int id = view.getId();
        if (id == R.id.play)
        {
            if (audioService != null)
            {
                // The service's playlist is replaced first so that the TRACK_INDEX sent below
                // refers to this list. With no playlist, index 0 is sent.
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playIntent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                playIntent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 3);
                startService(playIntent);
            }
        }
        else if (id == R.id.pause)
        {
            if (audioService != null)
            {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        }
        else if (id == R.id.stop)
        {
            if (audioService != null)
            {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        }
        else if (id == R.id.prev)
        {
            // When the service is playing this list, the skip goes through the service. Otherwise
            // only the local current index moves and the rows redraw, and no playback starts.
            if (isPlayingThisPlaylist())
            {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null)
            {
                playlist.previous();
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.next)
        {
            // Same split as previous: the service skips when it holds this list, otherwise the
            // local index advances.
            if (isPlayingThisPlaylist())
            {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null)
            {
                playlist.moveToNext(AdvanceReason.MANUAL);
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.indicator_shuffle_box)
        {
            // Any mode other than SEQUENTIAL switches back to SEQUENTIAL, so the box acts as an
            // on/off toggle.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
            {
                setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
            }
            else
            {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
            }
        }
        else if (id == R.id.indicator_repeat_box)
        {
            // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again, reading the current
            // mode from the preference that setRepeatMode writes.
            RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            switch (repeatMode)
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

    /**
     * If the menu item has not been built yet, the request is stored in progressWhenReady and
     * carried out later by onCreateOptionsMenu.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        }
        else
        {
            progressWhenReady = true;
        }
    }

    /**
     * progressWhenReady is cleared even when there is no item, so a stored request is dropped as
     * well.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * The group id picks the action and the item id is the adapter position set in
     * onCreateContextMenu, to which listOffset is added. Each handled case returns true even when
     * a flag or null check stops it, so the default handling never runs for these groups.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        int whichItem = item.getItemId();
        // An item id of -1 goes to the default handling before any index is computed.
        if (whichItem == -1)
        {
            return super.onContextItemSelected(item);
        }
        
        int ringtoneType;
        int overallListPosition = item.getItemId() + listOffset;
        switch (item.getGroupId())
        {
        case 1:
            // A disabled feature still consumes the pick and does nothing.
            if (!ringtoneEnabled)
            {
                return true;
            }
            ringtoneType = RingtoneManager.TYPE_RINGTONE;
            setAsRingtone(overallListPosition, ringtoneType);
            return true;
        case 2:
            if (!notificationSoundEnabled)
            {
                return true;
            }
            ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
            setAsRingtone(overallListPosition, ringtoneType);
            return true;
        case 3:
            if (!alarmSoundEnabled)
            {
                return true;
            }
            ringtoneType = RingtoneManager.TYPE_ALARM;
            setAsRingtone(overallListPosition, ringtoneType);
            return true;
        case 4:
            if (!shareEnabled)
            {
                return true;
            }
            // The share text describes the chosen row, not what is playing. When
            // buildNowPlayingText returns nothing, it falls back to listening_to with the app
            // title.
            Intent shareIntent = null;
            if (playlist != null)
            {
                AudioItem item1 = playlist.getItem(overallListPosition);
                if (item1 != null)
                {
                    String nowPlaying = buildNowPlayingText(item1);
                    if (nowPlaying.length() == 0)
                    {
                        nowPlaying = getString(R.string.listening_to, MenuHelper.getTitle(this, themeId));
                    }
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            if (shareIntent != null)
            {
                startActivity(shareIntent);
            }
            return true;
        // Downloads the item into the cache. Cases 11 and 12 differ only in the autoplay value,
        // true here in both the direct call and the AUTOPLAY extra. Live streams and items that
        // are not downloadable are skipped without a message.
        case 11:
            if (playlist != null)
            {
                AudioItem item1 = playlist.getItem(overallListPosition);
                if (item1 != null)
                {
                    if (item1.isDownloadable() && !item1.getSource().isLiveStream())
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.download(item1.getUri(), false, true);
                        }
                        else
                        {
                            // With no bound cache service, the request goes out as a DOWNLOAD
                            // intent, and startService starts the service if needed.
                            Intent cacheIntent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", item1.getUri());
                            cacheIntent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", true);
                            startService(cacheIntent);
                        }
                    }
                }
            }
            return true;
        // Same as case 11 but with autoplay false.
        case 12:
            if (playlist != null)
            {
                AudioItem item1 = playlist.getItem(overallListPosition);
                if (item1 != null)
                {
                    if (item1.isDownloadable() && !item1.getSource().isLiveStream())
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.download(item1.getUri(), false, false);
                        }
                        else
                        {
                            Intent cacheIntent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", item1.getUri());
                            cacheIntent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        }
                    }
                }
            }
            return true;
        // Deletes the cached copy. Unlike 11 and 12 it applies to any item, streams included.
        case 19:
            if (playlist != null)
            {
                AudioItem item1 = playlist.getItem(overallListPosition);
                if (item1 != null)
                {
                    if (audioCacheService != null)
                    {
                        audioCacheService.deleteCachedFile(item1.getUri());
                    }
                    else
                    {
                        Intent cacheIntent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        cacheIntent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", item1.getUri());
                        startService(cacheIntent);
                    }
                }
            }
            return true;
        // Groups 15 and 14 both play the chosen row.
        case 15:
            playTrack(overallListPosition);
            return true;
        case 14:
            playTrack(overallListPosition);
            return true;
        // Resets the saved progress of the item to 0. If the item is the service's current track
        // in this same list, the player is first released with auto-resume off and the list always
        // redraws. Otherwise the list redraws only when a cache service exists to reset.
        case 18:
            boolean listNeedsUpdate = false;
            if (audioService != null && playlist != null)
            {
                if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(overallListPosition))
                {
                    audioService.syncPlaylist();
                    audioService.setAutoResume(false);
                    listNeedsUpdate = true;
                    audioService.releasePlayer();
                    if (audioCacheService != null)
                    {
                        audioCacheService.setProgress(playlist.getUriAt(overallListPosition), 0);
                    }
                }
                else
                {
                    if (audioCacheService != null)
                    {
                        audioCacheService.setProgress(playlist.getUriAt(overallListPosition), 0);
                        listNeedsUpdate = true;
                    }
                }
            }
            if (listNeedsUpdate)
            {
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            return true;
        // Cancelling needs the bound cache service; without one nothing happens.
        case 13:
            if (playlist != null && audioCacheService != null)
            {
                AudioItem item1 = playlist.getItem(overallListPosition);
                if (item1 != null)
                {
                    audioCacheService.cancelDownload(item1.getUri());
                }
            }
            return true;
        // Pause, and stop in case 17, act only when the row is the service's current track in this
        // same list. Auto-resume is turned off first.
        case 16:
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(overallListPosition))
            {
                audioService.syncPlaylist();
                audioService.setAutoResume(false);
                Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(pauseIntent);
            }
            return true;
        case 17:
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(overallListPosition))
            {
                audioService.syncPlaylist();
                audioService.setAutoResume(false);
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
            return true;
        // Opening dialog 3 starts the fetch in onPrepareDialog, which reads the
        // pendingTrackInfoItem set here.
        case 6:
            if (playlist != null)
            {
                AudioItem item1 = playlist.getItem(overallListPosition);
                if (item1 != null)
                {
                    item1.getSource().isLiveStream();
                    pendingTrackInfoItem = item1;
                    showDialog(3);
                }
            }
            return true;
        default:
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Builds the controls and theme, restores the dialog and status state, then loads or builds
     * the playlist unless the manager is already busy with one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        // The radio controls are inflated into the music_controls stub. An inflated id of -1 is
        // View.NO_ID, so the inflated view keeps its own root id.
        ViewStub includedLayout = (ViewStub) findViewById(R.id.music_controls);
        if (includedLayout != null)
        {
            includedLayout.setLayoutResource(R.layout.radio_controls);
            includedLayout.setInflatedId(-1);
            View view = includedLayout.inflate();
            if (view == null)
                includedLayout.setVisibility(View.GONE);
            else
            {
                TextView trackTitle = (TextView) view.findViewById(R.id.track_title);
                if (trackTitle != null)
                {
                    try
                    {
                        // parseColor throws IllegalArgumentException on a bad string, and the
                        // catch then leaves the default colour.
                        trackTitle.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException iae)
                    {
                    }
                }
            }
        }

        // Each button is looked up only if it is not already set; updatePlayPauseButtons looks
        // them up the same way.
        if (playButton == null)
            playButton = ((ImageButton)findViewById(R.id.play));
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = ((ImageButton)findViewById(R.id.pause));
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        if (stopButton == null)
            stopButton = ((ImageButton)findViewById(R.id.stop));
        if (stopButton != null)
            stopButton.setOnClickListener(this);

        if (themeId == -1)
            themeId = MenuHelper.getThemeId((Context)this);
        
        ActionBar ab = getSupportActionBar();
        if (ab != null)
        {
            MenuHelper.setupActionBar(ab, false, contentStyler.get(this, "list"));
            MenuHelper.applyTheme(this, ab, themeId);
        }
        
        ListView listView = getListView();
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView) this.findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio57100_background_image);
        }
        
        View v = this.findViewById(R.id.background_frosting);
        if (v != null)
            v.setBackgroundColor(0x7f333333);
        
        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // RECOVER TRACK INFO PROGRESS AND DIALOG STATE
        boolean restoringTrackInfoProgress = false;
        // Only the dialog fields, the status text and the menu flags come back from the bundle.
        // The playlist itself is loaded or rebuilt below.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        
            // A saved pending item means a fetch was under way. That forces a load with no age
            // limit below.
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null)
            {
                restoringTrackInfoProgress = true;
            }
            
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        // Reset so that updateListView, including its call below, does not start playback for this
        // create.
        needsPlaybackSync = false;
        // While the manager is loading or expanding, this create requests no playlist and only
        // sets the flags and the spinner.
        if (!Radio57100_PlaylistManager.isLoadingOrExpanding(this))
        {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio57100_track_types, R.array.Radio57100_track_files);
            if (this.playlistExpandable)
            {
                needRefreshAction = true;
                // 24*60*60*1000 = 86,400,000 ms, one day, sent as MAX_AGE. The value is 0 instead
                // while the info dialog is showing or its fetch is being restored.
                long maxAgeMillis = 24 * 60 * 60 * 1000; // A day (in milliseconds)
                if (showingTrackInfo || restoringTrackInfoProgress)
                    maxAgeMillis = 0;
                loadPlaylist(maxAgeMillis);
            }
            else
            {
                // A list that is not expandable is built right away from the resource arrays, with
                // repeat OFF, and shown at once.
                playlist = new PlaylistBuilder(this).setPath(PLAYLIST_URL).setTracks(this, R.array.Radio57100_track_files, R.array.Radio57100_track_titles, R.array.Radio57100_track_descriptions, R.array.Radio57100_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                updateListView(listView);
            }
        }
        else
        {
            // A fresh start recomputes the expand flags. After recreation they already came from
            // the bundle.
            if (savedInstanceState == null)
            {
                boolean isExpandable = Playlist.isExpandable(this, R.array.Radio57100_track_types, R.array.Radio57100_track_files);
                this.playlistExpandable = isExpandable;
                needRefreshAction = isExpandable;
            }
            // If an expansion is in progress the spinner is shown, or stored until the menu
            // exists.
            if (Radio57100_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }

        ActivityTracker.onCreate(this);
        ActivityHook.attach(this);
        
        WindowManager windowManager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();
    }

    /**
     * Builds the menu only for a valid playlist index. Each entry uses its action's group id and
     * the adapter position as item id, and onContextItemSelected adds listOffset back. Track info
     * (group 6) is offered only when the item is non-null, and the ringtone entry also needs a
     * phone radio.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int overallListIndex = info.position + listOffset;
        AudioItem playlistItem;
        if (playlist != null && playlist.isValidIndex(overallListIndex))
        {
            playlistItem = playlist.getItem(overallListIndex);
            if (playlistItem != null)
            {
                menu.setHeaderTitle(playlistItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled)
            {
                if (isTelephonyAvailable())
                {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationSoundEnabled)
            {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled)
            {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled)
            {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Builds a listening_to line from the item's title, with the non-empty album, artist and year
     * in brackets and the URI appended when the item shows it. With no title only the URI is used,
     * and with neither the result is empty.
     */
    private String buildNowPlayingText(AudioItem item)
    {
        String nowPlayingText = "";
        if (item != null)
        {
            nowPlayingText = item.getTitle();
            if (nowPlayingText != null && nowPlayingText.length() > 0)
            {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                
                boolean albumAdded = false;
                boolean artistAdded = false;
                boolean yearAdded = false;
                if (album != null && album.length() > 0)
                {
                    albumAdded = true;
                }
                if (artist != null && artist.length() > 0)
                {
                    artistAdded = true;
                }
                if (year != null && year.length() > 0)
                {
                    yearAdded = true;
                }
                
                // Worked example: title Song, empty album, artist Band and year 1999 take the
                // artist branch and give Song (Band, 1999). With none of the three, no brackets
                // are added.
                if (albumAdded || artistAdded || yearAdded)
                {
                    nowPlayingText += " (";
                    if (albumAdded)
                    {
                        nowPlayingText += album;
                        if (artistAdded)
                        {
                            nowPlayingText += ", " + artist;
                        }
                        if (yearAdded)
                        {
                            nowPlayingText += ", " + year;
                        }
                    }
                    else if (artistAdded)
                    {
                        nowPlayingText += artist;
                        if (yearAdded)
                        {
                            nowPlayingText += ", " + year;
                        }
                    }
                    else if (yearAdded)
                    {
                        nowPlayingText += year;
                    }
                    nowPlayingText += ")";
                }

                // Only the titled path appends the URI; the untitled path already uses the URI as
                // its whole text.
                if (item.showsUri())
                {
                    if (nowPlayingText.length() > 0)
                        nowPlayingText += " ";
                    nowPlayingText += item.getUri();
                }
            }
            else
            {
                String trackUrl = item.getUri();
                if (trackUrl != null && trackUrl.length() > 0)
                {
                    nowPlayingText = item.getUri();
                }
                else
                {
                    nowPlayingText = "";
                }
            }
        }
        // A non-empty text is wrapped in listening_to; an empty one stays empty.
        return nowPlayingText.length() == 0 ? "" : this.getString(R.string.listening_to, nowPlayingText);
    }
    
    /**
     * Dialog ids: 0 comes from DialogFactory, 2 is the track-info view and 3 is an indeterminate
     * progress dialog with CancelFetchListener attached. Other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
        case (0):
        {
            dialog = DialogFactory.create(this);
            break;
        }
        case (2): //track info dialog
        {
            LayoutInflater factory = LayoutInflater.from(this);
            // trackInfoView is kept so that onPrepareDialog and onSaveInstanceState can reach its
            // text fields and scroll view.
            trackInfoView = (View) factory.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new DismissClickListener(this))
            .setOnCancelListener(new DismissCancelListener(this))
            .create();
            break;
        }
        case (3): //get track info progress dialog
        {
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelFetchListener(this));
            break;
        }
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Inflates this screen's menu and then the shared default menu. The refresh item stays only
     * when needRefreshAction is set, and a stored spinner request is carried out once that item
     * exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater supportMenuInflater = getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.radio_list_options_menu, menu);
        
        if (showShareAction)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
                // The provider records share choices in its own history file and starts with the
                // same text that createShareIntent builds.
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(createShareIntent());
            }
        }
        else
            menu.removeItem(R.id.share);
        
        supportMenuInflater.inflate(R.menu.default_options_menu, menu);
        
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady)
                showRefreshProgress();
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running info fetch and drops the references to the service and to the background
     * image's drawables.
     */
    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Position plus listOffset gives the playlist index, and negative results are ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        int overallListPosition = position + listOffset;
        if (overallListPosition >= 0)
        {
            playTrack(overallListPosition);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * The shuffle items leave handled false, so MenuHelper and the superclass still see them. The
     * repeat items count as handled only when a playlist exists, and without one nothing changes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        boolean handled = false;
        switch (itemId)
        {
        case R.id.refresh:
            savePlaylistState();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            startActivity(createShareIntent());
            handled = true;
            break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            if (playlist == null)
                break;
            setRepeatMode(RepeatMode.OFF, null);
            handled = true;
            break;
        case R.id.repeat_mode_single:
            if (playlist == null)
                break;
            setRepeatMode(RepeatMode.ONE_TRACK, null);
            handled = true;
            break;
        case R.id.repeat_mode_all:
            if (playlist == null)
                break;
            setRepeatMode(RepeatMode.ALL_TRACKS, null);
            handled = true;
            break;
        // This always shows no_current_track.
        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        case R.id.stop:
            {
                AudioService service = audioService;
                if (service != null)
                {
                    Intent stopIntent = new Intent(service.getStopAction(), null, this, service.getClass());
                    startService(stopIntent);
                }
                handled = true;
            }
            break;
        }

        if (handled || MenuHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item))
        {
            return true;
        }
        return handled;
    }

    /**
     * The list scroll position and current track are saved on every pause. retainingInstance is
     * cleared here, and onRetainNonConfigurationInstance sets it again when the activity is being
     * recreated.
     */
    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);
        super.onPause();
        
        savePlaylistState();
        
        retainingInstance = false;
    }

    /**
     * For id 2, fills the info view from the trackInfo fields; each optional field shows or hides
     * its heading, line and text together. For id 3, starts the fetch task that fits the pending
     * item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == 2)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView v;
                View v1, v2;
                
                v = ((TextView) trackInfoView.findViewById(R.id.title_text));
                if (v != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        v.setText(trackInfoTitle);
                    }
                    else
                    {
                        v.setText(getString(R.string.track_has_no_title));
                    }
                }

                v1 = trackInfoView.findViewById(R.id.artist_heading);
                v2 = trackInfoView.findViewById(R.id.artist_line);
                v = ((TextView) trackInfoView.findViewById(R.id.artist_text));
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (v1 != null)
                        v1.setVisibility(View.VISIBLE);
                    if (v2 != null)
                        v2.setVisibility(View.VISIBLE);
                    if (v != null)
                    {
                        v.setText(trackInfoArtist);
                        v.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (v1 != null)
                        v1.setVisibility(View.GONE);
                    if (v2 != null)
                        v2.setVisibility(View.GONE);
                    if (v != null)
                    {
                        v.setVisibility(View.GONE);
                    }
                }
                
                
                v1 = trackInfoView.findViewById(R.id.album_heading);
                v2 = trackInfoView.findViewById(R.id.album_line);
                v = ((TextView) trackInfoView.findViewById(R.id.album_text));
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (v1 != null)
                        v1.setVisibility(View.VISIBLE);
                    if (v2 != null)
                        v2.setVisibility(View.VISIBLE);
                    if (v != null)
                    {
                        v.setText(trackInfoAlbum);
                        v.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (v1 != null)
                        v1.setVisibility(View.GONE);
                    if (v2 != null)
                        v2.setVisibility(View.GONE);
                    if (v != null)
                    {
                        v.setVisibility(View.GONE);
                    }
                }
                
                


                v1 = trackInfoView.findViewById(R.id.year_heading);
                v2 = trackInfoView.findViewById(R.id.year_line);
                v = ((TextView) trackInfoView.findViewById(R.id.year_text));
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (v1 != null)
                        v1.setVisibility(View.VISIBLE);
                    if (v2 != null)
                        v2.setVisibility(View.VISIBLE);
                    if (v != null)
                    {
                        v.setText(trackInfoYear);
                        v.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (v1 != null)
                        v1.setVisibility(View.GONE);
                    if (v2 != null)
                        v2.setVisibility(View.GONE);
                    if (v != null)
                    {
                        v.setVisibility(View.GONE);
                    }
                }
                
                


                v1 = trackInfoView.findViewById(R.id.shoutcast_heading);
                v2 = trackInfoView.findViewById(R.id.shoutcast_line);
                v = ((TextView) trackInfoView.findViewById(R.id.shoutcast_text));
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (v1 != null)
                        v1.setVisibility(View.VISIBLE);
                    if (v2 != null)
                        v2.setVisibility(View.VISIBLE);
                    if (v != null)
                    {
                        v.setText(trackInfoShoutcast);
                        v.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (v1 != null)
                        v1.setVisibility(View.GONE);
                    if (v2 != null)
                        v2.setVisibility(View.GONE);
                    if (v != null)
                    {
                        v.setVisibility(View.GONE);
                    }
                }
                
                
                
                v1 = trackInfoView.findViewById(R.id.description_heading);
                v2 = trackInfoView.findViewById(R.id.description_line);
                v = ((TextView) trackInfoView.findViewById(R.id.description_text));
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (v1 != null)
                        v1.setVisibility(View.VISIBLE);
                    if (v2 != null)
                        v2.setVisibility(View.VISIBLE);
                    if (v != null)
                    {
                        v.setText(trackInfoDescription);
                        v.setVisibility(View.VISIBLE);
                        
                        // The scroll position is restored by a posted task, so it runs after
                        // layout, when the scroll view has its size.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                            scrollView.post(new ScrollToPositionTask(this, scrollView));
                    }
                }
                else
                {
                    if (v1 != null)
                        v1.setVisibility(View.GONE);
                    if (v2 != null)
                        v2.setVisibility(View.GONE);
                    if (v != null)
                    {
                        v.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3)
        {
            // Local copy: the catch below nulls the field but still passes the item to
            // ResetMetadataTask.
            AudioItem pendingTrackInfoItem2 = pendingTrackInfoItem;
            if (pendingTrackInfoItem2 != null)
            {
                // Live streams use ArtTask on the URI, assets use MetadataTask on an asset
                // descriptor, and everything else uses FileTrackInfoTask on the URI.
                if (pendingTrackInfoItem2.getSource().isLiveStream())
                {
                    pendingTrackInfoItem = pendingTrackInfoItem2;
                    RadioStreamInfoCallback callback = new RadioStreamInfoCallback(this, pendingTrackInfoItem2);
                    ArtTask task = new ArtTask(callback);
                    trackInfoTask = task;
                    task.execute(new String[]{pendingTrackInfoItem2.getUri()});
                    return;
                }
                else
                {
                    pendingTrackInfoItem = pendingTrackInfoItem2;
                    RadioTrackInfoCallback callback = new RadioTrackInfoCallback(this, pendingTrackInfoItem2);
                    if (pendingTrackInfoItem2.isAsset())
                    {
                        MetadataTask task = new MetadataTask(callback);
                        trackInfoTask = task;
                        try
                        {
                            String trackPath = pendingTrackInfoItem2.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // The asset path is folder/uri when the playlist has a non-empty
                            // folder. For example, folder tracks and uri a.mp3 open tracks/a.mp3.
                            if (folder != null && !"".equals(folder))
                            {
                                trackPath = folder + "/" + trackPath;
                            }
                            AssetFileDescriptor assetFD = getAssets().openFd(trackPath);
                            task.execute(new AssetFileDescriptor[]{assetFD});
                            return;
                        }
                        catch (IOException ex)
                        {
                            ex.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null)
                                handler.post(new ResetMetadataTask(this, pendingTrackInfoItem2));
                            return;
                        }
                    }
                    else
                    {
                        FileTrackInfoTask task = new FileTrackInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[]{pendingTrackInfoItem2.getUri()});
                        return;
                    }
                }
            }
            else
            {
                // No pending item means there is nothing to fetch, so an error task is posted
                // instead.
                if (handler != null)
                    handler.post(new ShowTrackInfoErrorTask(this));
            }
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable list, reads the manager's saved status. EXPANDED sends a new expand
     * request and SAVED reloads with a one-day limit of 86,400,000 ms; other statuses do nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio57100_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(1000L * 60 * 60 * 24);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        
        // Held until onResume has a list to apply it to.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks that a configuration change is recreating the activity; onPause clears the mark.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Stores the keys that onCreate and onRestoreInstanceState read back. The scroll offset is
     * written only while the dialog shows, so otherwise onCreate reads its default of 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        if (pendingTrackInfoItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null)
            {
                trackInfoScrollY = v.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityTracker.onStart(this);
        
        MenuHelper.updateActionBar(this.getSupportActionBar(), themeId);

        // The play mode is read again on every start, so a change made elsewhere takes effect
        // here.
        playerType = PodcastPreferences.getPlayMode(this);

        // CONNECT TO PLAYBACK SERVICE
        if (!serviceConnected && !bindingRequested)
        {
            // bindingRequested stops a second bind while the first is still pending, and onStop
            // resets both flags.
            bindingRequested = true;
            Intent serviceIntent = new Intent("com.mivorio.dev315366.app339857.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 3);
            bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // All five audio actions go to one receiver, which ignores them while the service holds
        // another list.
        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339857.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }
        
        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app339857.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, filter);
        }
        
        // The manager's results reach the activity only through this receiver, so a load or expand
        // that finishes while the activity is stopped is not applied.
        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339857.Radio57100.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57100.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57100.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57100.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57100.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, filter);
        }

        // UPDATE NOW PLAYING
        updateNowPlaying();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        
        // Saving is skipped while the manager is already saving or expanding.
        if (playlistExpandable && !Radio57100_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }
        
        if (backgroundTask != null)
        {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }
        
        // Unbinds whenever a bind was requested, even if the connection never arrived, and resets
        // both flags so that the next onStart binds again.
        if (serviceConnected || bindingRequested)
        {
            unbindService(audioServiceConnection);
            serviceConnected = false;
            bindingRequested = false;
        }

        if (audioServiceReceiver != null)
        {
            this.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null)
        {
            this.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null)
        {
            this.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The views are dropped so the next lookups use the current layout.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }
    
    /**
     * A missing TelephonyManager counts as available; only PHONE_TYPE_NONE means there is no
     * phone.
     */
    private boolean isTelephonyAvailable()
    {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }
    
    /**
     * forPlay shows pause only when this list is the service's list. When another list is playing,
     * this screen's play button stays visible.
     */
    void updatePlayPauseButtons(boolean forPlay)
    {
        boolean playingThis = forPlay && isPlayingThisPlaylist();
        if (playButton == null)
            playButton = ((ImageButton)findViewById(R.id.play));
        if (playButton != null)
        {
            if (playingThis)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
            pauseButton = ((ImageButton)findViewById(R.id.pause));
        if (pauseButton != null)
        {
            if (playingThis)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only with a bound cache service and a non-empty URI whose cache path exists on disk.
     */
    boolean isTrackCached(String uri)
    {
        return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getPath(uri)).exists();
    }

    // Hands the given playlist to the service, carrying over the service's current track and state when it plays the same tracks
    void syncServicePlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                // matches compares against the playlist field. The receiver sets that field to
                // newPlaylist before calling, so there the service's list is compared with the new
                // one.
                if (!servicePlaylist.matches(playlist))
                {
                    // If the lists differ, the method returns before any hand-over and the service
                    // keeps its own list.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }
                    // The index is trusted only while it still points at the service's current
                    // item. Otherwise that item is searched in the new list, first as an item and
                    // then by URI, and -1 means not found. For example, a service at index 4 whose
                    // item now sits at 2 gets current index 2.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1)
                            {
                                trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else
                        {
                            trackIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(trackIndex))
                    {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The service's state is copied onto the new list whenever the service has a
                // playlist, even when the lists match.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // With no service playlist, the new list is handed over as it is. syncPlaylist follows
            // every hand-over, as it does at the other setPlaylist calls.
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    /**
     * Stores a reference playlist (path and modes, no track arrays) as the manager's current one,
     * and sends the resource ids of the track arrays with a request to save after expanding. The
     * spinner then shows until the receiver sees PLAYLIST_EXPANDED or ERROR_EXPANDING.
     */
    final void expandPlaylist()
    {
        Intent serviceIntent = new Intent("com.mivorio.dev315366.app339857.Radio57100.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio57100_PlaylistManager.class);
        Playlist reference = new PlaylistBuilder(this).setPath(PLAYLIST_URL).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        // If the build returns null, a toast is shown and the list is rebound to whatever playlist
        // is current.
        if (reference != null)
        {
            Radio57100_PlaylistManager.setCurrentPlaylist(reference);
            serviceIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILES_RES_ID", R.array.Radio57100_track_files);
            serviceIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio57100_track_titles);
            serviceIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio57100_track_descriptions);
            serviceIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio57100_track_types);
            serviceIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
            serviceIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(serviceIntent);
            showRefreshProgress();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * Resolves the mode from the saved preference, then the local list, then the service, and
     * finally SEQUENTIAL. valueOf throws on a saved name that no constant matches.
     */
    final PlaylistMode getPlaylistMode()
    {
        String savedMode = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.getPlaylistMode();
            }
            else if (audioService != null)
            {
                mode = audioService.getPlaylistMode();
            }
            else
                mode = PlaylistMode.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * maxAgeMillis goes to the manager as MAX_AGE_MILLISECS; onCreate passes 0 while the info
     * dialog state is being restored.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent serviceIntent = new Intent("com.mivorio.dev315366.app339857.Radio57100.PlaylistManager.action.LOAD", null, this, Radio57100_PlaylistManager.class);
        serviceIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
        serviceIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(serviceIntent);
    }

    /**
     * Stores the first visible row and its pixel offset for updateListView to restore, and with a
     * playlist also its player state and current index.
     */
    private void savePlaylistState()
    {
        int firstVisiblePos = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int topViewPos;
        // An empty list has no child view, so the offset is 0.
        if (topView == null)
        {
            topViewPos = 0;
        }
        else
        {
            topViewPos = topView.getTop();
        }
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", firstVisiblePos);
                editor.putInt("listTop", topViewPos);
                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    /**
     * The playlist reaches the manager through its static current-playlist slot, not in the
     * intent.
     */
    final void savePlaylist()
    {
        Intent serviceIntent = new Intent("com.mivorio.dev315366.app339857.Radio57100.PlaylistManager.action.SAVE", null, this, Radio57100_PlaylistManager.class);
        serviceIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
        Radio57100_PlaylistManager.setCurrentPlaylist(playlist);
        startService(serviceIntent);
    }

    /**
     * True whenever isSamePlaylist matches the service's list, whatever the service's playback
     * state.
     */
    final boolean isPlayingThisPlaylist()
    {
        if (audioService != null && playlist != null)
        {
            return playlist.isSamePlaylist(audioService.getPlaylist());
        }
        else
            return false;
    }
    
    /**
     * While the service is active, the text is its now-playing text plus the URI when the current
     * item shows it. Otherwise the local current item is described, and an empty result falls back
     * to listening_to with the app title.
     */
    private Intent createShareIntent()
    {
        String nowPlaying = "";
        if (audioService != null && audioService.isActive())
        {
            String trackName = audioService.getNowPlayingText();
            // The no_track placeholder is not shared as a title.
            if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track)))
            {
                nowPlaying = getString(R.string.listening_to, trackName);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null)
            {
                if (item.showsUri())
                {
                    if (nowPlaying.length() > 0)
                        nowPlaying += " ";
                    nowPlaying += item.getUri();
                }
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            AudioItem item = playlist.getCurrentItem();
            nowPlaying = buildNowPlayingText(item);
        }
        String shareText = nowPlaying;
        if (shareText.length() == 0)
            shareText = getString(R.string.listening_to, MenuHelper.getTitle(this, themeId));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * Only the three RingtoneManager types are accepted and any other value throws; both callers
     * pass only these three.
     */
    private String getRingtoneTypeLabel(int ringtoneType)
    {
        String label;
        switch (ringtoneType)
        {
        case RingtoneManager.TYPE_RINGTONE:
            label = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            label = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            label = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return label;
    }
    
    /**
     * Sets the index on the playlist and reads the adapter at the same position. getListAdapter
     * must be non-null here. Clearing trackTitleView makes updateNowPlaying, which sets the title
     * only while that field is null, show the new track. Without a connection it binds with the
     * play intent, and updateNowPlaying waits for that.
     */
    private void playTrack(int position)
    {
        if (playlist != null)
            playlist.setCurrentIndex(position);
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setAutoResume(false);
            Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            startIntent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", position);
            startService(startIntent);
            trackTitleView = null;
            if (!serviceConnected)
            {
                bindingRequested = true;
                bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                updateNowPlaying();
            }
        }
    }

    /**
     * Needs mounted external storage and an item that is not a live stream, and a phone ringtone
     * also needs telephony. SetRingtoneService does the work with the item, the playlist folder
     * and the type.
     */
    private void setAsRingtone(int position, int ringtoneType)
    {
        String status = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(status))
        {
            String msg = getRingtoneTypeLabel(ringtoneType);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, msg), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist != null)
        {
            AudioItem item = null;
            if (playlist.isValidIndex(position))
            {
                item = playlist.getItem(position);
            }
            if (item != null)
            {
                if (item.getSource().isLiveStream())
                {            
                    String msg = getRingtoneTypeLabel(ringtoneType);
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, msg), Toast.LENGTH_LONG).show();
                }
                else if (isTelephonyAvailable() || ringtoneType != RingtoneManager.TYPE_RINGTONE)
                {
                    Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                    serviceIntent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_ITEM", (Parcelable)item);
                    String audioFolder = playlist.getFolder();
                    serviceIntent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_FOLDER", audioFolder);
                    serviceIntent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(serviceIntent);
                }
                else
                {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Applies the mode to the local list and to the service's list, then saves it where
     * getPlaylistMode and the receiver read it. The toast shows only for non-empty text, and the
     * menu picks pass null.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastText)
    {
        if (playlist != null)
            playlist.setPlaylistMode(mode);
        Playlist servicePlaylist;
        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();
        else
            servicePlaylist = null;
        if (servicePlaylist != null)
            servicePlaylist.setPlaylistMode(mode);
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0)
        {
            showToast(toastText);
        }
    }
    
    /**
     * The service gets the mode directly and the local list gets it too. The saved value is what
     * PlaylistManagerReceiver applies to a loaded list.
     */
    private void setRepeatMode(RepeatMode mode, String toastText)
    {
        AudioService service = audioService;
        if (service != null)
            service.setRepeatMode(mode);
        if (playlist != null)
            playlist.setRepeatMode(mode);
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0)
        {
            showToast(toastText);
        }
    }

    /**
     * statusText is updated even without a view, so the title is still saved and restored.
     */
    void setTrackTitle(String trackTitle)
    {
        statusText = trackTitle;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(trackTitle);
        }
    }
    
    void setTimeText(String text)
    {
        if (timeCurrentView == null)
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        if (timeCurrentView != null)
            timeCurrentView.setText(text);
    }
    
    /**
     * Null or empty messages show nothing.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }
    
    /**
     * Acts only while the service holds this list. The title is set here only while trackTitleView
     * is null; otherwise the broadcasts keep it. A position of -1 shows 0:00. While the service
     * plays, positionUpdater is posted on the time view with a one-second delay.
     */
    final void updateNowPlaying()
    {
        if (audioService != null && isPlayingThisPlaylist())
        {
            if (audioService.isActive())
            {
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                int elapsed = audioService.getPosition();
                if (elapsed == -1)
                    setTimeText("0:00");
                else
                    setTimeText(TimeFormatter.format(elapsed));
                if (audioService.isPlaying())
                {
                    if (timeCurrentView != null)
                        timeCurrentView.postDelayed(positionUpdater, 1000L);
                }
            }
            else
            {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Creates the adapter once and afterwards only swaps its playlist, then restores the scroll
     * saved by savePlaylistState.
     */
    void updateListView(ListView listView)
    {
        if (listView == null)
            return;

        ListAdapter adapter = getListAdapter();
        if (adapter == null)
        {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio57100));
        }
        else
        {
            // Once set, the adapter must be a PlaylistAdapter for this cast.
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
            if (playlistAdapter != null)
            {
                playlistAdapter.setPlaylist(playlist);
            }
        }

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null)
        {
            int firstVisiblePos = prefs.getInt("listIndex", 0);
            int topViewPos = prefs.getInt("listTop", 0);
            getListView().setSelectionFromTop(firstVisiblePos, topViewPos);
        }
        
        // A stopped service, or an active one on another list, starts track 0 of this list. The
        // flag is cleared only when both the playlist and the service exist, so otherwise it waits
        // for a later call.
        if (needsPlaybackSync && playlist != null && audioService != null)
        {
            boolean trackIsInPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped())
            {
                playTrack(0);
            }
            else if (audioService.isActive() && !trackIsInPlaylist)
            {
                playTrack(0);
            }
            needsPlaybackSync = false;
        }
    }
    
    /**
     * Created with the activity; updateNowPlaying posts it with a one-second delay while the
     * service plays.
     */
    Runnable positionUpdater = new ProgressUpdateTask(this);
}
