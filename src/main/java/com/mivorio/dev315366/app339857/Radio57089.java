/*
 * List activity that shows a radio playlist, drives a bound AudioService through intents, and
 * keeps its controls in step with that service's broadcasts. onCreate either builds the playlist
 * from resource arrays or asks Radio57089_PlaylistManager to load or expand it, and the manager's
 * broadcasts then install the result through updateList and syncServicePlaylist. onStart binds the
 * service and registers the three receivers, and onStop undoes both. Shuffle and repeat modes live
 * in shared preferences and are pushed to the local and service playlists. List and context-menu
 * positions become playlist indices by adding playlistOffset.
 */
package com.mivorio.dev315366.app339857;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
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

public class Radio57089 extends SherlockListActivity implements View.OnClickListener {
    
    /**
     * Theme index, -1 until onCreate resolves it through MenuHelper.getThemeId. It is passed to
     * the action-bar helpers in onCreate and onStart, and to MenuHelper.getTitle when a share text
     * falls back to the theme title.
     */
    int themeIndex = -1;
    
    /**
     * Shared by every instance of the activity; onCreate asks it for the "list" style when it sets
     * up the action bar.
     */
    private static ThemeHelper styleHelper = new ThemeHelper();
    
    private static boolean enabled = true;
    
    /**
     * List view state taken in onSaveInstanceState or read back in onRestoreInstanceState.
     * onResume applies it once and then clears it, so a later resume without a new bundle leaves
     * the scroll alone.
     */
    private Parcelable listState;
    
    /**
     * The refresh action, held only when onCreateOptionsMenu keeps it. Null means the menu is not
     * built yet or the refresh item was removed, and showRefreshProgress then records a deferred
     * request instead.
     */
    private MenuItem refreshMenuItem;
    /**
     * startProgressWhenActionReady records a spinner request made while refreshMenuItem was null,
     * and onCreateOptionsMenu honours it. needRefreshAction decides whether the refresh item
     * survives menu creation. Both are saved in the instance state so a rotation keeps them.
     */
    private boolean startProgressWhenActionReady;
    private boolean needRefreshAction;
    
    /**
     * True when the resource track definitions must be expanded by Radio57089_PlaylistManager. It
     * gates the save in onStop and the reload in onRestart, and it is kept in the instance state.
     */
    private boolean playlistExpandable;
    
    /**
     * Track info dialog state. trackInfoView is the dialog's content, built in onCreateDialog(2).
     * The strings and scroll offset fill it in onPrepareDialog(2), survive rotation through
     * onSaveInstanceState, and are cleared when the dialog is dismissed with OK or cancelled.
     */
    private View trackInfoView;
    int trackInfoScrollY;
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched. The context menu's info entry sets it before dialog 3
     * opens, and onPrepareDialog(3) reads it. It is cleared on cancel, on dismissal of dialog 2
     * and in onDestroy, and its presence at onCreate forces a fresh playlist load.
     */
    AudioItem pendingTrackItem;
    /**
     * The running fetch for pendingTrackItem, kept so the progress dialog's cancel listener and
     * onDestroy can cancel it.
     */
    TrackInfoTask trackInfoTask;
    
    /**
     * Set true when a configuration-change instance is retained, and reset in onPause.
     */
    private boolean retainingConfig;
    
    /**
     * Passed to bindService from onStart and playTrack, and to unbindService from onStop.
     * audioService below is null-checked at each use in this class.
     */
    private ServiceConnection audioServiceConnection = new Radio57089PlaybackServiceConnection(this);
    /* package */ AudioService audioService;
    private Radio57089$AudioServiceReceiver audioServiceReceiver;
    
    private ServiceConnection cacheServiceConnection = new Radio57089CacheServiceConnection(this);
    /* package */ AudioCacheService audioCacheService;
    /* package */ PendingTask cacheBinder;
    /* package */ boolean pendingFlag;
    /* package */ boolean secondaryPendingFlag = false;
    
    private Radio57089$SetRingtoneReceiver setRingtoneReceiver;
    
    private Radio57089$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cancelled with interruption and dropped in onStop.
     */
    private Radio57089CacheUpdateTask pendingPlaylistTask;
    
    /* package */ boolean needsSync;
    
    /**
     * Offset added to a list position to get the playlist index.
     */
    private int playlistOffset;
    
    /* package */ Playlist playlist;
    
    /**
     * Reloaded from PodcastPreferences on every onStart.
     */
    private PlaybackSource sourceType = PlaybackSource.STREAM;
    
    private ImageView backgroundImage;
    
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    
    /**
     * Context-menu gates: groups 1 to 3 (ringtone, notification, alarm) are added to the menu and
     * acted on only when their flag is true, and the ringtone entry also needs telephony.
     */
    private boolean allowRingtone = false;
    private boolean allowNotificationSound = false;
    private boolean allowAlarmSound = false;
    
    /**
     * allowShare adds the share entry, group 4, to each track's context menu. showShareAction,
     * being false, makes onCreateOptionsMenu remove the share action from the options menu.
     */
    private boolean allowShare = true;
    private boolean showShareAction = false;

    /* package */ boolean serviceBound = false;
    /**
     * Set just before bindService so that onStart does not bind twice while a connection is
     * pending. onStop unbinds when either this or serviceBound is set, then clears both.
     */
    private boolean serviceBinding = false;
    
    /**
     * Created with the activity, so posted runnables run on the thread that built it.
     * onPrepareDialog uses it to post the error toast and the fallback info display.
     */
    private final Handler handler = new Handler();
    
    /**
     * One toast reused by showToast, so quick toggles replace the shown text instead of queueing
     * one toast per tap.
     */
    private Toast toast = null;

    /**
     * Cached title view. refreshPlaybackUi rewrites the title only while this is null, so
     * playTrack and onStop null it to make the next refresh fetch the service's now-playing text.
     */
    private TextView trackTitleView;
    /* package */ String statusText;
    
    /* package */ TextView timeCurrentView;
    
    /* package */ SeekBar seekBar;
    
    /**
     * Blinks the elapsed-time view through the visibility blinker. AudioServiceReceiver starts it
     * when playback pauses, and stops it on play, stop or prepare, making the time visible again.
     */
    ProgressTicker seekTimer = new ProgressTicker(new Radio57089VisibilityBlinker(this));
    
    /**
     * Queued on timeCurrentView one second later by refreshPlaybackUi while the service is
     * playing.
     */
    Runnable positionUpdater = new Radio57089ProgressUpdater(this);

    // Members the helpers reach through these bridges (Radio57096 and Radio57101 name them by their jobs).
    static String formatTime(int position) { return TimeFormatter.format(position); }
    /**
     * Constant answers: this always reports true, and autoResume below always reports false.
     */
    static boolean updatePositionTimer() { return true; }
    void clearPendingTrack() { pendingTrackItem = null; }
    static boolean autoResume() { return false; }
    void resetTrackInfoScroll() { trackInfoScrollY = 0; }
    void clearTrackInfoTask() { trackInfoTask = null; }
    /**
     * These static bridges take the activity explicitly and forward to setTimeCurrent, the blink
     * ticker, playTrack(0), and the needsSync and cacheBinder fields.
     */
    static void showElapsedTime(Radio57089 radio, String s) { radio.setTimeCurrent(s); }
    static void startTimeBlink(Radio57089 radio) { radio.seekTimer.start(); }
    static void playFirstTrack(Radio57089 radio) { radio.playTrack(0); }
    static void clearPendingRefresh(Radio57089 radio) { radio.needsSync = false; }
    static void clearPendingTask(Radio57089 radio) { radio.cacheBinder = null; }
    
    /**
     * Display rotation recorded at the end of onCreate; it stays -1 if the window manager returned
     * no display.
     */
    private int lastRotation = -1;
    
    /**
     * Handles the transport buttons and the shuffle and repeat indicators by view id; a null view
     * is ignored.
     */
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        int viewId = v.getId();

        if (viewId == R.id.play) {
            // The playlist is handed to the service and synced before the play intent, so the
            // service plays this activity's list. TRACK_INDEX is the playlist's current index, or
            // 0 when there is no playlist. PLAYER_TYPE 3 matches the value onStart uses when
            // binding.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                Intent intent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                intent.putExtra(
                        "com.mivorio.dev315366.app339857.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra(
                        "com.mivorio.dev315366.app339857.extra.PLAYER_TYPE",
                        3);
                
                startService(intent);
            }
        }
        else if (viewId == R.id.pause) {
            // Pause and stop only send the service's own action back to it; nothing happens before
            // the service is available.
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this,
                        audioService.getClass());
                startService(intent);
            }
        }
        else if (viewId == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                startService(intent);
            }
        }
        else if (viewId == R.id.prev) {
            // When the service holds this playlist, the service steps back and reports the change
            // through its broadcasts. Otherwise only the local playlist's index moves, and the
            // adapter is told so the list redraws its highlighted row; no playback starts.
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                        audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
        else if (viewId == R.id.next) {
            // Same split as prev: the service advances when it plays this list, otherwise the
            // local index moves with AdvanceReason.MANUAL.
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this,
                        audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
        else if (viewId == R.id.indicator_shuffle_box) {
            // Toggles from the effective mode: SEQUENTIAL becomes SHUFFLE, and any other mode
            // becomes SEQUENTIAL.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
            } else {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
            }
        }
        else if (viewId ==  R.id.indicator_repeat_box) {
            // The repeat state is read from preferences rather than from the playlist, so it works
            // before a playlist exists. It cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF,
            // with a toast at each step. A stored name that is not a RepeatMode constant makes
            // valueOf throw.
            SharedPreferences repeatPrefs =
                this.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity",
                        MODE_PRIVATE);
            RepeatMode mode = RepeatMode.valueOf(
                    repeatPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));

            switch (mode) {
                case OFF :
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK :
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS :
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
            }
        }
    }
    
    /**
     * Applies the mode to the local playlist and to the service's playlist when either exists,
     * then stores it under PLAYLIST_MODE, which getPlaylistMode reads first. commit writes
     * synchronously. A null or empty message shows no toast, which is how the options-menu items
     * apply the mode silently.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences prefs =
            this.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity",
                    MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    
    /**
     * Like setPlaylistMode, but the service is told through its own setRepeatMode rather than
     * through its playlist. The name is stored under REPEAT_MODE, which the repeat indicator and
     * the playlist receiver read back.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs =
            this.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity",
                    MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    
    /**
     * Creates the shared toast on first use and afterwards only swaps its text; null or empty
     * messages are dropped.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }
    
    /**
     * The pause button shows only when playback is reported as playing and the service holds this
     * playlist; in every other case the play button shows. Buttons are looked up lazily because
     * the controls come from an inflated stub.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean show = (isPlaying && isPlayingThisPlaylist());
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (show) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (show) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /* package */ boolean isCached(String uri) {
        // True only when the cache service is connected, the uri is non-empty, and a file exists
        // at the path the cache service maps that uri to.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }
    
    /**
     * Selects the position in the local playlist, then reads the row item from the list adapter at
     * the same position. This needs an adapter to be set and its rows to line up with playlist
     * indices. With an item and a service, the playlist is handed over, auto-resume is turned off,
     * and a play intent carries the index.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", position);
            startService(intent);

            // Cleared so that refreshPlaybackUi() sets the track title again.
            trackTitleView = null;
            
            // If the service is not bound yet, the same play intent is used to bind and the UI
            // refresh waits. Otherwise the UI refreshes at once and picks up the title, because
            // trackTitleView was just cleared.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }
    
    /**
     * Hands the given playlist to the audio service, keeping the service's
     * current track selected when the service plays the same playlist.
     */
    /* package */ void syncServicePlaylist(Playlist newPlaylist) {
        // With no service playlist, the new one is handed over as it is. When the service's
        // playlist differs from the activity's but isSamePlaylist with the new one, the service's
        // position carries over. Its index is kept if it still points at the service's current
        // item; otherwise that item is searched for in the new list, first by identity, then by
        // uri. Example: the index is -1 and the current item sits at 6 in the new list, so index 6
        // is selected. An unrelated playlist returns without handing anything over.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int position = servicePlaylist.getCurrentIndex();
                    if (position == -1
                            || !AudioItem.isSameItem(servicePlaylist.getItem(position), audioService.getCurrentItem())) {
                        // Try finding the service's current track in the new playlist
                        AudioItem serviceTrackItem = audioService.getCurrentItem();
                        if (serviceTrackItem != null) {
                            position = newPlaylist.indexOf(serviceTrackItem);
                            if (position == -1) {
                                position = newPlaylist.indexOfUri(serviceTrackItem.getUri());
                            }
                        } else {
                            position = -1;
                        }
                    }
                    // Only a valid index is applied; if both searches fail, the new playlist keeps
                    // its own selection.
                    if (newPlaylist.isValidIndex(position)) {
                        newPlaylist.setCurrentIndex(position);
                    }
                }
                // The service's playback state is copied only when the service already had a
                // playlist.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }
    
    /**
     * Looks the elapsed-time view up lazily; the text is dropped if the view is absent.
     */
    void setTimeCurrent(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }
    
    /**
     * Maps the three RingtoneManager types to their labels for toasts; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int selection) {
        String name;
        switch (selection) {
            case RingtoneManager.TYPE_RINGTONE :
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION :
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM :
                name = getString(R.string.alarm_sound);
                break;
            default :
                throw new IllegalArgumentException("Invalid type: " + selection);
        }
        return name;
    }
    
    /**
     * statusText is updated even when the view is missing, because the receivers compare it with
     * the no-track string and onSaveInstanceState saves it.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    
    /**
     * Builds the options menu from two resources. The share action is set up only when
     * showShareAction is true; otherwise it is removed. The refresh item is kept and cached only
     * when needRefreshAction is set, and a spinner request made before the menu existed is started
     * now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider ap = (ShareActionProvider) item.getActionProvider();
                ap.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = buildShareIntent();
                ap.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenActionReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Items not handled here fall through to MenuHelper, then to the superclass. The shuffle items
     * apply the mode without setting handled, so they still reach those fallbacks. The repeat
     * items count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.share :
                startActivity(buildShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on :
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off :
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off :
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single :
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all :
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast
                    .makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                        .show();
                handled = true;
                break;
            case R.id.refresh :
                // Save where the user is and expand the playlist.
                saveListState();
                // The list position is saved first so updateList can restore it when the expanded
                // playlist arrives; expandPlaylist also starts the refresh spinner.
                expandPlaylist();
                handled = true;
                break;
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }
        }

        // If we can't handle it, let MenuHelper have a go!
        if (!handled) {
            handled = MenuHelper.handleOptionsItem(this, item);
        }
        // If the base class or MenuHelper couldn't handle it, let it handle it.
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        
        return handled;
    }

    /**
     * Each menu item's id is the list position, not the playlist index, and its group selects the
     * action in onContextItemSelected: 6 track info, 1 ringtone, 2 notification sound, 3 alarm, 4
     * share. Nothing is added unless the offset index is valid.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        
        // Example: list position 3 with playlistOffset 0 gives playlist index 3; an offset of -1
        // would give 2.
        int index = info.position + playlistOffset;
        
        if (playlist != null) {
            if (playlist.isValidIndex(index)) {
                AudioItem item = playlist.getItem(index);
                // The info entry is offered only for a real item; otherwise the menu keeps a
                // generic header.
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(6, info.position, 0,
                            R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (allowRingtone && isTelephonyAvailable()) {
                    menu.add(1, info.position, 0,
                            R.string.audio_context_menu_ringtone);
                }
                if (allowNotificationSound) {
                    menu.add(
                        2,
                        info.position,
                        0,
                        R.string.audio_context_menu_notification_sound);
                }
                if (allowAlarmSound) {
                    menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (allowShare) {
                    menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        // The item id carries the list position, so playlistOffset is added back to reach the
        // playlist index; -1 means no position, and nothing is dispatched.
        int position = item.getItemId();
        if (position != -1) {
            position += playlistOffset;
            switch (item.getGroupId()) {
                // The gates are checked again on selection. The event counts as handled even when
                // its gate is off, so it is not passed on.
                case 1:
                    if (allowRingtone) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                case 2:
                    if (allowNotificationSound) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;

                case 3:
                    if (allowAlarmSound) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                // Shares the track's now-playing text as plain text, or the theme title when that
                // text is empty. A missing item or playlist shows an error toast and starts no
                // share activity.
                case 4: {
                    if (allowShare) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String text = buildNowPlayingText(audioItem);
                                if (text.length() == 0) {
                                    String themeName = MenuHelper.getTitle(this, themeIndex);
                                    text = getString(R.string.listening_to, themeName);
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    handled = true;
                    break;
                }
                // Remembers the item and opens progress dialog 3; onPrepareDialog(3) then starts
                // the fetch whose result fills dialog 2.
                case 6:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null) {
                            pendingTrackItem = trackItem;           
                            showDialog(3);
                        }
                    }
                    handled = true;
                    break;
                // Groups 11 and 12 download a downloadable track that is not a live stream, 11
                // with autoplay and 12 without. The connected cache service is called directly;
                // otherwise a DOWNLOAD intent starts it with the uri and the AUTOPLAY flag.
                case 11: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null
                                && audioItem.isDownloadable()
                                && !audioItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                }
                case 12: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null
                                && audioItem.isDownloadable()
                                && !audioItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                }
                // Cancelling goes only through the connected cache service.
                case 13: {
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    handled = true;
                    break;
                }
                // Groups 14 and 15 both play the chosen track.
                case 14:
                    playTrack(position);
                    handled = true;
                    break;
                case 15 :
                    playTrack(position);
                    handled = true;
                    break;
                // Pause acts only when the service holds this playlist and the chosen row is its
                // current track; auto-resume is switched off first.
                case 16: {
                    if (audioService != null && playlist != null) {
                        boolean same = playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position);
                        if (same) {
                            audioService.syncPlaylist();
                            audioService.setAutoResume(false);
                            if (audioService != null) {
                                Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                        audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                }
                // Same condition as pause, but sends the stop action.
                case 17: {
                    if (audioService != null && playlist != null) {
                        boolean same = playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position);
                        if (same) {
                            audioService.syncPlaylist();
                            audioService.setAutoResume(false);
                            if (audioService != null) {
                                Intent intent = new Intent(audioService.getStopAction(), null, this,
                                        audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                }
                // Resets the track's saved progress to 0. For the service's current track the
                // player is also released; for any other track the reset needs the cache service.
                // The list redraws only when something changed.
                case 18: {
                    boolean dataChanged = false;
                    if (audioService != null && playlist != null) {
                        boolean same = playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position);
                        if (same) {
                            audioService.syncPlaylist();
                            audioService.setAutoResume(false);
                            audioService.releasePlayer();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUriAt(position), 0);
                            }
                            dataChanged = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUriAt(position), 0);
                                dataChanged = true;
                            }
                        }
                    }
                    if (dataChanged) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    handled = true;
                    break;
                }
                // Deletes the cached file directly when the cache service is connected, otherwise
                // through a DELETE intent carrying the uri.
                case 19: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                }
            }
        }

        // Unhandled selections go to the superclass.
        return handled || super.onContextItemSelected(item);
    }
    
    /**
     * Checks, in order: external storage is mounted, a playlist exists, the item is valid, it is
     * not a live stream, and telephony is present when the type is ringtone. The first failing
     * check shows its toast. On success, SetRingtoneService receives the item, the playlist folder
     * and the type.
     */
    private void setAsRingtone(int position, int selection) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(selection)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        if (!isTelephonyAvailable() && selection == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_TYPE", selection);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(selection)), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * A missing TelephonyManager counts as available; only PHONE_TYPE_NONE reports no telephony.
     */
    private boolean isTelephonyAvailable() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    @Override
    public void onBackPressed() {
        // The tracker is told before the superclass handles the back press.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)". If the item
     * allows link sharing, a space and the uri are appended. With no title the uri alone is used.
     * A non-empty result passes through R.string.listening_to; a null item gives "".
     */
    private String buildNowPlayingText(AudioItem item) {
        String artist = "";
        String album = "";
        String year = "";
        String title = "";
        
        String text = "";
        if (item != null) {
            title = item.getTitle();
            if (title != null && title.length() > 0) {
                artist = item.getArtist();
                album = item.getAlbum();
                year = item.getYear();
                
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                
                text = title;
                if (hasArtist || hasAlbum || hasYear) {
                    text += " (";
                    if (hasArtist) {
                        text += artist;
                        if (hasAlbum) {
                            text += ", " + album;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else {
                        // Without an artist the album leads: album "B" and year "1999" give "Song
                        // (B, 1999)", and a year alone gives "Song (1999)".
                        if (hasAlbum) {
                            text += album;
                            if (hasYear) {
                                text += ", " + year;
                            }
                        } else {
                            if (hasYear) {
                                text += year;
                            }
                        }
                    }
                    text += ")";
                }
                
                if (item.showsUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            } else {
                // With no title the uri stands alone and showsUri is not consulted, so the uri
                // appears only once.
                title = item.getUri();
                if (title != null && title.length() > 0) {
                    text = item.getUri();
                }
            }
        }
        
        // An empty result stays empty so callers can substitute the theme title.
        text = text.length() == 0 ? "" : getString(R.string.listening_to, text);
        return text;
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing the largest accepted age
     * in milliseconds. The outcome comes back as broadcasts that PlaylistManagerReceiver handles.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57089.PlaylistManager.action.LOAD",
                null, this, Radio57089_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57089_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }
    
    /**
     * Creates the adapter on first use with this activity's row layout; later calls only swap the
     * playlist into it. The scroll position saved by saveListState is then restored from the
     * activity's preferences, defaulting to the top.
     */
    void updateList(ListView list) {
        if (list != null) {
            PlaylistAdapter adapter = null;
            if (getListAdapter() == null) {
                int layout = R.layout.audio_list_row_radio57089;
                adapter = new PlaylistAdapter(this, playlist, layout);
                setListAdapter(adapter);
            } else {
                adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restore the list scrolled position.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int y = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, y);
            }

            // One-shot check, cleared once a playlist and service are both present. Track 0
            // autoplays only if the service is stopped, or is paused and not holding
            // this playlist.
            if (needsSync && playlist != null && audioService != null) {
                boolean playlistLoaded = playlist.matches(audioService.getPlaylist());
                if ((audioService.isStopped())
                        || (audioService.isPaused() && !playlistLoaded)) {
                    playTrack(0);
                }
                needsSync = false;
            }
        }
    }
    
    /**
     * Dialog 2 fills the track info view; dialog 3 starts fetching the details for
     * pendingTrackItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        if (id == 2) {
            // Filled only while showingTrackInfo is set and the view exists. A missing title shows
            // a placeholder. Every other field hides its heading, divider and text together when
            // empty, so no blank row remains.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView;
                
                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                View heading = trackInfoView.findViewById(R.id.artist_heading); 
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        final ScrollView scroller =
                            (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            // Scrolling is posted so it runs after the new text is laid out;
                            // trackInfoScrollY restores the offset saved across rotation.
                            scroller.post(new Runnable() {
                                public void run() {
                                    scroller.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3){
            final AudioItem trackItem = pendingTrackItem;
            // With no pending item, an error toast is posted instead of starting a fetch.
            if (trackItem == null) {
                if (handler != null) {
                    handler.post(new Radio57089ErrorToast(this));
                }
            } else {
                pendingTrackItem = trackItem;
                // Live streams go to ArtTask by uri, asset tracks to MetadataTask over an asset
                // file descriptor, and other tracks to FileTrackInfoTask. Each task is stored so
                // it can be cancelled.
                if (trackItem.getSource().isLiveStream()) {
                    ArtTask artTask = new ArtTask(
                            new Radio57089MetadataCallback(this, trackItem));
                    trackInfoTask = artTask;
                    artTask.execute(new String[] {
                        trackItem.getUri()
                    });
                } else {
                    Radio57089TrackInfoListener callback = new Radio57089TrackInfoListener(this, trackItem);
                    if (trackItem.isAsset()) {
                        MetadataTask metadataTask = new MetadataTask(callback);
                        trackInfoTask = metadataTask;
                        try {
                            String path = trackItem.getUri();
                            String root = playlist != null ? playlist.getFolder() : null;
                            // Asset paths are relative to the playlist folder: folder "music" and
                            // uri "a.mp3" open "music/a.mp3". A null or empty folder leaves the
                            // uri as it is.
                            if (root != null && ! "".equals(root)) {
                                path = root + "/" + path;
                            }
                            metadataTask.execute(getAssets().openFd(path));
                        } catch (IOException e) {
                            // If the asset cannot be opened, the fetch state is cleared and the
                            // item is shown through a posted task instead.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Radio57089ShowTrackInfoTask(this, trackItem));
                            }
                        }
                    } else {
                        FileTrackInfoTask fileTask = new FileTrackInfoTask(callback);
                        trackInfoTask = fileTask;
                        fileTask.execute(new String[] {
                            trackItem.getUri()
                        });
                    }
                }
            }
        }
    }
    
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Sets up the views before any state: the controls stub is inflated, the buttons are wired,
     * the theme is applied, and the list is registered for context menus. Saved dialog and menu
     * state is then read back. The playlist is then built from resources, requested from the
     * manager, or left to a load that is already running.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        int layout = R.layout.audio_list;
        int controlsLayout = R.layout.radio_controls;

        setContentView(layout);
        
        {
            ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
            if (stub != null) {
                // The stub is replaced by the radio controls; an inflated id of -1, which is
                // View.NO_ID, leaves the root view's own id unchanged.
                stub.setLayoutResource(controlsLayout);
                stub.setInflatedId(-1);
                View controls = stub.inflate();
                if (controls == null) {
                    stub.setVisibility(View.GONE);
                } else {
                    int colorValue;
                    TextView view;
                    view = (TextView) controls.findViewById(R.id.track_title);
                    if (view != null) {
                        // A parsing failure leaves the default text colour.
                        try {
                            colorValue = Color.parseColor("#bebebe");
                            view.setTextColor(colorValue);
                        } catch (IllegalArgumentException e) {
                            // Do not set custom text color.
                        }
                    }
                }
                
            }
        }
        
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        
        if (themeIndex == -1) {
            themeIndex = MenuHelper.getThemeId(this);
        }
        
        // Apply the theme to the action bar.
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            MenuHelper.setupActionBar(bar, false, styleHelper.get(this, "list"));
            MenuHelper.applyTheme(this, bar, themeIndex);
        }
        
        ListView list = getListView();
        // Long presses on rows open the menu built by onCreateContextMenu.
        registerForContextMenu(list);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio57089_background_image);
        }
        
        View background = findViewById(R.id.background_frosting);
        if (background != null) {
            background.setBackgroundColor(0x7F333333);
        }
        
        // Restores the dialog fields, status text and menu flags so a rotation brings back the
        // same state; the title is written into the controls inflated above.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist =  savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear =  savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast =  savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription =  savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY =  savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenActionReady =
                savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        // Autoplay in updateList stays off unless needsSync is set again later.
        needsSync = false;
        
        // When no load is already running, the resource arrays decide. An expandable playlist is
        // loaded by the manager; otherwise it is built here from the arrays and shown at once.
        if (!Radio57089_PlaylistManager.isLoading(this)) {
            // Check the application for track definitions
            playlistExpandable = Playlist.isExpandable(
                this,
                R.array.Radio57089_track_types,
                R.array.Radio57089_track_files);
            
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 × 60 × 60 × 1000, one day. A shown or pending info dialog
                // forces 0 instead.
                long maxAge = 86400000L;
                if (showingTrackInfo || pendingTrackItem != null) {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            } else {
                // Built from the four resource arrays with automatic loading and the stored
                // playlist mode; repeat starts at OFF.
                playlist = new PlaylistBuilder(this)
                    .setPath("Radio57089/radio_playlist_339857_315366_57089")
                    .setTracks(
                            this,
                            R.array.Radio57089_track_files,
                            R.array.Radio57089_track_titles,
                            R.array.Radio57089_track_descriptions,
                            R.array.Radio57089_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(this.getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(Radio57089.this.getClass().getName())
                    .build();
                
                updateList(list);
            }
        } else {
            // A load is already running, so its broadcasts will install the playlist.
            // Expandability is recomputed only on a fresh start, because a restored bundle already
            // carries it, and the spinner shows if the manager is expanding.
            if (savedInstanceState == null) {
                playlistExpandable =  Playlist.isExpandable(
                    this,
                    R.array.Radio57089_track_types,
                    R.array.Radio57089_track_files);
                
                needRefreshAction = playlistExpandable;
            }
            if (Radio57089_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        
        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityTracker.onCreate(this);
        
        ActivityHook.attach(this);
        
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }
    
    /**
     * Dialog 0 comes from DialogFactory, 2 is the track info view, and 3 is the indeterminate
     * progress dialog shown while details load.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2: {
                LayoutInflater factory = LayoutInflater.from(this);
                int viewId = R.layout.audio_track_info;
                trackInfoView = factory.inflate(viewId, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        // OK and cancel clear the same state, so a later rotation does not reopen
                        // the dialog.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            /* User clicked OK so do some stuff */
                            showingTrackInfo = false;
                            trackInfoTitle = null;
                            trackInfoAlbum = null;
                            trackInfoArtist =  null;
                            trackInfoYear =  null;
                            trackInfoShoutcast =  null;
                            trackInfoDescription =  null;
                            trackInfoScrollY =  0;
                            pendingTrackItem = null;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            /* User cancelled the dialog */
                            showingTrackInfo = false;
                            trackInfoTitle = null;
                            trackInfoAlbum = null;
                            trackInfoArtist =  null;
                            trackInfoYear =  null;
                            trackInfoShoutcast =  null;
                            trackInfoDescription =  null;
                            trackInfoScrollY =  0;
                            pendingTrackItem = null;
                        }
                    })
                    .create();
                break;
            }
            case 3:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Cancelling the progress dialog cancels the fetch with interruption and
                    // forgets the item, so no info dialog follows.
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                        }
                        trackInfoTask = null;
                        pendingTrackItem = null;
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    
    /**
     * The row position plus playlistOffset selects the track; a negative result is ignored.
     */
    @Override
    protected void onListItemClick(ListView listView, View v, int position,
            long id) {
        int offset = position + playlistOffset;
        if (offset >= 0) {
            playTrack(offset);
        }
        super.onListItemClick(listView, v, position, id);
    }
    
    /**
     * Uses the service when it is active. Its now-playing text is wrapped in R.string.listening_to
     * unless it equals the no-track string, and the uri follows when the current item allows it.
     * Otherwise the local current item is described by buildNowPlayingText. An empty result falls
     * back to the theme title.
     */
    private Intent buildShareIntent() {
        String text = "";
        
        if (audioService != null
                && audioService.isActive()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0) {
                // The no-track placeholder is treated as no title, so it is never shared.
                if (title.equals(getString(R.string.no_track))) {
                    title = "";
                }
                if (title.length() > 0) {
                    text = getString(R.string.listening_to, title);
                }
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                String trackLink = item.getUri();
                if (text.length() > 0) {
                    text += " ";
                }
                text += trackLink;
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem item = playlist.getCurrentItem();
                text = buildNowPlayingText(item);
            }
        }
        if (text.length() == 0) {
            String themeName = MenuHelper.getTitle(this, themeIndex);
            text = getString(R.string.listening_to, themeName);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        intent.putExtra(Intent.EXTRA_TEXT, text);
        
        return intent;
    }
    
    /**
     * With the refresh item present the spinner shows at once; otherwise the request is remembered
     * until onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenActionReady = false;
        } else {
            startProgressWhenActionReady = true;
        }
    }
    
    /**
     * Also drops any deferred request, so a menu built later shows no spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenActionReady = false;
    }
    
    /**
     * Does nothing unless the service holds this playlist. For an active service, the title is set
     * only if trackTitleView is null, and the time shows the position, or 0:00 when it is -1.
     * While playing, the position updater is queued one second later. The buttons follow isPlaying
     * in both cases.
     */
    final void refreshPlaybackUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            String currentTitle;
            int current;
            if (audioService.isActive()) {
                if (trackTitleView == null) {
                    currentTitle = audioService.getNowPlayingText();
                    setTrackTitle(currentTitle);
                }
                current = audioService.getPosition();
                if (current != -1) {
                    setTimeCurrent(TimeFormatter.format(current));
                } else {
                    setTimeCurrent("0:00");
                }
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        timeCurrentView.postDelayed(
                            positionUpdater, 1000);
                    }
                }
            } else {
                setTimeCurrent("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }
    
    /**
     * Builds a playlist with no tracks set here, carrying the path, mode and owner, and publishes
     * it through Radio57089_PlaylistManager.setCurrentPlaylist. It then asks the manager to expand
     * it from the resource arrays and save the result. The EXPANDED broadcast, or an ERROR with
     * ERROR_EXPANDING, later hides the spinner.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57089.PlaylistManager.action.EXPAND",
            null, this.getApplicationContext(), Radio57089_PlaylistManager.class);
        Playlist temp = new PlaylistBuilder(this)
        .setPath("Radio57089/radio_playlist_339857_315366_57089")
        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
        .setPlaylistMode(getPlaylistMode())
        .setRepeatMode(RepeatMode.OFF)
        .setOwner(Radio57089.this.getClass().getName())
        .build();
        // If the builder returns null, a toast explains and the current list is shown again.
        if (temp != null) {
            Radio57089_PlaylistManager.setCurrentPlaylist(temp);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILES_RES_ID",
                R.array.Radio57089_track_files);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio57089_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio57089_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio57089_track_types);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME",
                    "Radio57089_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            
            showRefreshProgress();
        } else {
            Toast.makeText(this,
                R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }
    
    /**
     * True only when both exist and the service's playlist matches this one; the receivers and the
     * UI updates use it to ignore other playlists.
     */
    final boolean isPlayingThisPlaylist() {
        return (audioService != null)
            && (playlist != null)
            && playlist.matches(audioService.getPlaylist());
    }
    
    /**
     * The stored PLAYLIST_MODE wins. Without it, the local playlist's mode is used, then the
     * service's, then SEQUENTIAL. A stored name that is not a PlaylistMode constant makes valueOf
     * throw.
     */
    final PlaylistMode getPlaylistMode() {
        String savedMode = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null){
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }
    
    /**
     * The playlist is published to the manager before the SAVE intent, since the intent itself
     * carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57089.PlaylistManager.action.SAVE",
                null, this,
                Radio57089_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME",
                "Radio57089_playlist.json");
        Radio57089_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    
    /**
     * The scroll position is saved on every pause so updateList can restore it.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        saveListState();
        retainingConfig = false;
    }
    
    /**
     * Stores the first visible row and its top offset in pixels; for example, row 12 scrolled 30
     * px up saves 12 and -30, which setSelectionFromTop in updateList reverses. The playlist's
     * player state and current index are stored too.
     */
    private void saveListState() {
        // Save position. 
        int listIndex = getListView().getFirstVisiblePosition(); 
        View v = getListView().getChildAt(0);
        int y = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", y);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    /**
     * Only expandable playlists are refreshed: EXPANDED runs the expansion again, SAVED reloads
     * with a one-day maximum age, and any other status changes nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio57089_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Applies the list state held from onRestoreInstanceState once, then forgets it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }
    
    /**
     * Cancels a running info fetch, drops the service reference, and releases both drawables from
     * the background image view.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        
        AudioService service = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        
        audioService = null;
        
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks the retained-instance path; onPause clears the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Kept until onResume applies it to the list.
        listState = state.getParcelable("listState");
    }
    
    /**
     * Saves the list, the dialog state and the menu flags that onCreate reads back. The info
     * dialog's scroll offset is read only while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the service unless a bind is done or pending, registers the three receivers, and
     * refreshes the UI. Each receiver is registered only if its field is null; onStop nulls them,
     * so each start registers them afresh. The refresh does nothing until audioService is set.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);
        
        MenuHelper.updateActionBar(getSupportActionBar(), themeIndex);
        
        sourceType = PodcastPreferences.getPlayMode(this);
        
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev315366.app339857.audio.action.START",
                    null, this,
                    AudioService.class);

            intent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 3);

            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339857.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio57089$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        if (setRingtoneReceiver == null) {
            IntentFilter filter =
                new IntentFilter("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app339857.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio57089$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        
        if (playlistManagerReceiver == null) {
            IntentFilter filter =
                new IntentFilter("com.mivorio.dev315366.app339857.Radio57089.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57089.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57089.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57089.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57089.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver =
                new Radio57089$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        
        // With no service yet this is a no-op; playback UI then waits for the service broadcasts.
        refreshPlaybackUi();
    }

    /**
     * Undoes onStart: saves an expandable playlist unless a save is already running, cancels the
     * pending task, unbinds, unregisters the receivers, and drops cached views, which the lazy
     * lookups recreate.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Radio57089_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        
        if (pendingPlaylistTask != null) {
            pendingPlaylistTask.cancel(true);
            pendingPlaylistTask = null;
        }
        
        // Unbinding also covers a bind still in progress, and clearing both flags lets the next
        // onStart bind again.
        if (serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Null various views to free up memory
        
        trackTitleView = null;
        
        seekBar = null;
        
        // Clears the spinner and any deferred spinner request.
        hideRefreshProgress();
        
        ActivityTracker.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

}
