/*
 * Shows a radio playlist as a list screen with play, pause, stop, previous and next controls, and
 * drives an AudioService and an optional AudioCacheService through start and bind intents. The
 * playlist is either built straight from resource arrays or, when it is expandable, loaded and
 * expanded by the playlist manager service. The manager's results come back through the receiver
 * classes, which write into package-visible fields such as playlist, seekBar and statusText.
 * onStart binds the audio service and registers three receivers, and onStop saves, unbinds and
 * unregisters them, so the service-dependent code tolerates a null audioService. Shuffle and
 * repeat choices are stored in shared preferences and copied onto both this screen's playlist and
 * the service's.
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

public class Radio57098 extends SherlockListActivity implements View.OnClickListener {
    private static boolean startupFlag = true;
    private static ThemeHelper themeHelper = new ThemeHelper();
    private Radio57098$PlaylistManagerReceiver playlistReceiver;
    private CacheSyncTask3 loadTask;
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track-info dialog; it is captured in onSaveInstanceState, read
     * back in onCreate and reset to 0 through resetTrackInfoScroll.
     */
    int trackInfoScrollY;
    /**
     * The six track-info strings fill the info dialog; onPrepareDialog hides each section whose
     * value is null or empty, and all six are carried across recreation in the instance bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched; it is saved as GettingTrackInfo, so a recreated
     * activity knows a lookup was in progress.
     */
    AudioItem infoItem;
    /**
     * Running lookup task, cancelled in onDestroy and cleared when opening an asset fails.
     */
    TrackInfoTask infoTask;
    /**
     * True when the track resource arrays need expansion by the playlist manager; it decides
     * between loading and building in onCreate, and whether onStop and onRestart involve the
     * manager.
     */
    private boolean playlistExpandable;
    /**
     * When set, refreshList starts track 0 once and then clears it; onCreate resets it to false.
     */
    boolean pendingAutoPlay;
    private boolean retainingConfig;
    /**
     * List scroll state held from onRestoreInstanceState until onResume applies it to the list
     * view.
     */
    private Parcelable listState;
    /**
     * The refresh action item, null until the options menu exists or when the menu has no refresh
     * action.
     */
    private MenuItem refreshItem;
    /**
     * Records a spinner request made before the menu existed; onCreateOptionsMenu replays it.
     */
    private boolean startProgressWhenReady;
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to list positions to form playlist indices; nothing in this class assigns it, so it
     * stays 0.
     */
    private int listOffset;
    Playlist playlist;
    PlaylistLoadTask pendingLoader;
    /**
     * May be null: onStop clears it and the audio receiver looks it up again when needed.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text passed to setTrackTitle; receivers compare it with the no-track placeholder and it
     * is saved as StatusText.
     */
    String statusText;
    /**
     * Null until the audio connection supplies it and again after onDestroy; uses in this class
     * are guarded by a null check or by isPlayingPlaylist.
     */
    AudioService audioService;
    private Radio57098$AudioServiceReceiver audioServiceReceiver;
    boolean cacheBound;
    /**
     * When null, download and delete requests fall back to starting AudioCacheService with
     * intents; cancelling and progress resets need it to be present.
     */
    AudioCacheService cacheService;
    private Radio57098$SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 means not yet resolved; onCreate fills it from MenuHelper.
     */
    int themeStyle;
    private PlaybackSource playerMode;
    /**
     * A single Toast is reused, so a new message replaces the text of the one already showing.
     */
    private Toast toast;
    /**
     * binding marks a bindService call whose connection has not been reported yet; onStop unbinds
     * when either flag is set.
     */
    boolean bound;
    private boolean binding;
    private boolean ringtoneAllowed;
    private boolean notificationAllowed;
    private boolean alarmAllowed;
    private boolean shareAllowed;
    private boolean shareMenuEnabled;
    boolean unusedFlag;
    /**
     * Created in the constructor, so runnables posted to it run on the thread that built the
     * activity.
     */
    private final Handler handler;
    private int displayRotation;
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;
    /**
     * Ticker started while playback is paused and stopped on play, prepare and stop.
     */
    ProgressTicker controlsFader;
    /**
     * Posted one second ahead on the time label by updatePlaybackUi while the service plays.
     */
    Runnable progressUpdater;

    /**
     * The connections, ticker and updater each hold this activity, so every instance gets its own
     * set; sharing is allowed by default, while the ringtone, notification and alarm actions are
     * not.
     */
    public Radio57098() {
        super();
        themeStyle = -1;
        playerMode = PlaybackSource.STREAM;
        toast = null;
        bound = false;
        binding = false;
        ringtoneAllowed = false;
        notificationAllowed = false;
        alarmAllowed = false;
        shareAllowed = true;
        shareMenuEnabled = false;
        unusedFlag = false;
        handler = new Handler();
        displayRotation = -1;
        audioConnection = new Radio57098AudioServiceConnection(this);
        cacheConnection = new Radio57098CacheServiceConnection(this);
        controlsFader = new ProgressTicker(new TickerCallback(this));
        progressUpdater = new Radio57098ProgressUpdateRunnable(this);
    }

    // The track-info helpers clear the pending item and task, and the dialog's scroll offset, through these.
    static void clearPendingTrack(Radio57098 radio) { radio.infoItem = null; }
    static void clearTrackInfoTask(Radio57098 radio) { radio.infoTask = null; }
    static void resetTrackInfoScroll(Radio57098 radio) { radio.trackInfoScrollY = 0; }

    /**
     * Builds the "now playing" sentence for sharing. The title is followed by the non-empty parts
     * among artist, album and year, in that order, inside parentheses and joined by ", ". For
     * example, title "Song" with artist "A", empty album and year "B" gives "Song (A, B)". The URI
     * is appended when the item asks for it. With no title the URI alone is used, and a null item
     * or nothing to show returns "".
     */
    private String formatNowPlaying(AudioItem item) {
        String text;
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String part1 = item.getArtist();
                String part2 = item.getAlbum();
                String part3 = item.getYear();
                int hasPart1;
                if (part1 != null && part1.length() > 0) {
                    hasPart1 = 1;
                } else {
                    hasPart1 = 0;
                }
                int hasPart2;
                if (part2 != null && part2.length() > 0) {
                    hasPart2 = 1;
                } else {
                    hasPart2 = 0;
                }
                int hasPart3;
                if (part3 != null && part3.length() > 0) {
                    hasPart3 = 1;
                } else {
                    hasPart3 = 0;
                }
                // Parentheses are added only when at least one part is present, so a bare title
                // stays bare.
                if (hasPart1 != 0 || hasPart2 != 0 || hasPart3 != 0) {
                    String combined = text + " (";
                    if (hasPart1 != 0) {
                        combined = combined + part1;
                        if (hasPart2 != 0) {
                            combined = combined + ", " + part2;
                        }
                        if (hasPart3 != 0) {
                            combined = combined + ", " + part3;
                        }
                    } else if (hasPart2 != 0) {
                        combined = combined + part2;
                        if (hasPart3 != 0) {
                            combined = combined + ", " + part3;
                        }
                    } else if (hasPart3 != 0) {
                        combined = combined + part3;
                    }
                    text = combined + ")";
                }
                if (item.showsUri()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            } else {
                // Without a title the URI is used whatever showsUri says.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        // A non-empty result is wrapped in the listening_to format string; an empty one stays ""
        // so callers can substitute their own default.
        return text.length() == 0 ? "" : getString(R.string.listening_to, text);
    }

    /**
     * Checks, in order, that external storage is mounted, that a playlist exists, that the index
     * is valid, that the item is not a live stream, and, for type 1, that the device has phone
     * service. Each failing check shows a long toast. When all pass, the item, its folder and the
     * type go to SetRingtoneService, whose result broadcasts reach SetRingtoneReceiver.
     */
    private void setAsRingtone(int index, int type) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{getTypeLabel(type)}), Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && type == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{getTypeLabel(type)}), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON file, passing the given maximum age
     * through; the outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57098.PlaylistManager.action.LOAD", null, this, Radio57098_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57098_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * The first call creates the adapter and later calls swap its playlist. The list is then
     * scrolled back to the position saveListPosition stored, falling back to the top row at offset
     * 0. A pending auto-play runs at most once. A null view skips all of this, including the
     * auto-play.
     */
    void refreshList(ListView view) {
        if (view != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio57098));
            } else {
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            if (pendingAutoPlay && playlist != null && audioService != null) {
                boolean inPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Reads as isStopped() || (isPaused() && !inPlaylist), so a paused service already
                // holding this playlist is left alone.
                if (audioService.isStopped() || audioService.isPaused() && !inPlaylist) {
                    playTrack(0);
                }
                // Cleared even when playback was not started, so the auto-play request fires at
                // most once.
                pendingAutoPlay = false;
            }
        }
    }

    /**
     * The mode goes to this screen's playlist and to the service's, and is stored under
     * PLAYLIST_MODE, which getPlaylistMode reads first; a non-empty message is toasted.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        // This local shadows the field: from here on playlist means the service's playlist, not
        // the activity's.
        Playlist playlist;
        if (audioService != null) {
            playlist = audioService.getPlaylist();
        } else {
            playlist = null;
        }
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so a later getPlaylistMode or receiver read sees
                // the new value.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Mirrors setPlaylistMode for repeat, except that the service takes the mode through its own
     * setter. The REPEAT_MODE value stored here is read by the repeat toggle and by the playlist
     * receiver when a playlist arrives.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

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
     * Pause is shown only when the service plays this screen's playlist and the caller says it is
     * playing; otherwise play is shown. The two buttons are always given opposite visibility, and
     * each is looked up lazily.
     */
    void updatePlayButtons(boolean playing) {
        int showPause;
        if (playing && isPlayingPlaylist()) {
            showPause = 1;
        } else {
            showPause = 0;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause != 0) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause != 0) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the cache service has a downloaded file for the given uri.
    boolean isCached(String uri) {
        // A null service or a null or empty uri gives false without touching the file system;
        // otherwise the file at the service's path for the uri must exist.
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
    }

    /**
     * The index is marked current on this screen's playlist even when playback cannot start.
     * Playback starts only when the adapter has an item there and the service is bound. In that
     * case the playlist goes to the service, auto-resume is turned off, and the play action is
     * started with the index. getListAdapter must be non-null here.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached title view makes updatePlaybackUi rewrite the title from the
            // service on its next run.
            trackTitleView = null;
            // Without a completed binding the same intent is used to bind; otherwise the controls
            // refresh at once.
            if (!bound) {
                binding = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    // Hands the new playlist to the service, keeping its current track selected when it is the same playlist.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                // When the service's playlist no longer matches this screen's, the sync continues
                // only if it is the same playlist as the new one; an unrelated service playlist is
                // left alone.
                if (!currentPlaylist.matches(playlist)) {
                    if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = currentPlaylist.getCurrentIndex();
                    // The service's index is kept when it still points at the service's current
                    // item; otherwise the item is searched in the new playlist by identity, then
                    // by URI. Example: the service is at index 3 but its current item sits at
                    // index 5 of the new playlist, so index 5 becomes current.
                    if (index == -1 || !AudioItem.isSameItem(currentPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied whenever it already had a playlist, even
                // when no index had to be recomputed.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    void setElapsedText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Maps the types 1, 2 and 4 used by the context menu to display labels; any other value throws
     * IllegalArgumentException.
     */
    private String getTypeLabel(int type) {
        String label;
        switch (type) {
            case 1:
                label = getString(R.string.ringtone);
                break;
            case 2:
                label = getString(R.string.notification_sound);
                break;
            case 4:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    /**
     * statusText is updated even when the view is missing, so receiver comparisons and the saved
     * bundle still see the text.
     */
    void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Builds a playlist descriptor for the same path with the current playlist mode and repeat
     * OFF, then publishes it through the manager's static slot. The manager is then asked to
     * expand it from the four track resource arrays and save the result. The refresh spinner runs
     * until PLAYLIST_EXPANDED or ERROR hides it. The playlist receiver later replaces the repeat
     * mode with the stored one.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57098.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio57098_PlaylistManager.class);
        Playlist playlist = new PlaylistBuilder(this).setPath("Radio57098/radio_playlist_339857_315366_57098").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (playlist != null) {
            Radio57098_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILES_RES_ID", R.array.Radio57098_track_files);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio57098_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio57098_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio57098_track_types);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57098_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // If the descriptor cannot be built, the list is redrawn with whatever playlist is
            // already held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Resolution order: stored preference, then this screen's playlist, then the service, then
     * SEQUENTIAL. A stored string that is not a PlaylistMode name makes valueOf throw.
     */
    final PlaylistMode getPlaylistMode() {
        String savedMode = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode playlistMode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Stores the first visible row and its pixel offset from the top, which is 0 when the list has
     * no children. The playlist's player state and current index are stored too. Everything goes
     * to this activity's own preferences, not the shared AudioActivity file, and refreshList reads
     * listIndex and listTop back.
     */
    private void saveListPosition() {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View childAt = getListView().getChildAt(0);
        int top = childAt == null ? 0 : childAt.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * The gate used by the receivers and the controls: true only when both the service and the
     * playlist exist and the service holds the same playlist.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * A missing telephony service counts as having phone service; only PHONE_TYPE_NONE returns
     * false.
     */
    private boolean hasPhoneService() {
        TelephonyManager systemService = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return systemService == null || systemService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * While the service is active, the share text comes from its now-playing text (skipping the
     * placeholder), plus the URI when the item asks for it, even if it plays another playlist.
     * Otherwise the text is formatted from this playlist's current item. When all of that is
     * empty, the app title stands in.
     */
    private Intent buildShareIntent() {
        String text = "";
        if (audioService != null && audioService.isActive()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0) {
                if (!title.equals(getString(R.string.no_track))) {
                    text = getString(R.string.listening_to, title);
                }
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = formatNowPlaying(playlist.getCurrentItem());
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to, MenuHelper.getTitle(this, themeStyle));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Before the menu exists there is no item to attach the spinner to, so the request is deferred
     * until onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Acts only when the service plays this screen's playlist. The title is rewritten only when
     * the cached view was cleared by playTrack or onStop. A position of -1 shows "0:00".
     */
    final void updatePlaybackUi() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.isActive()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setElapsedText(TimeFormatter.format(position));
                } else {
                    setElapsedText("0:00");
                }
                // setElapsedText has already looked up the time label, so the null check only
                // fails when the layout has no such view.
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setElapsedText("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist must be published in the manager's static slot before the SAVE intent starts,
     * because the intent carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57098.PlaylistManager.action.SAVE", null, this, Radio57098_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57098_playlist.json");
        Radio57098_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is notified before super, which may finish the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play sends the current index, or 0 when there is no playlist, with player type 3, the same
     * type onStart binds with. Pause and stop go straight to the service. Previous and next move
     * the service when it plays this playlist; otherwise they only move this playlist's cursor and
     * redraw the list. The shuffle and repeat boxes toggle and cycle the stored modes.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as shuffle, so the toggle turns it off.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                SharedPreferences repeatPreferences = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE);
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; a stored value that is
                // not a RepeatMode name makes valueOf throw.
                RepeatMode repeatMode = RepeatMode.valueOf(repeatPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * The item id carries the list position set in onCreateContextMenu, and the offset is added
     * back to form the playlist index. The group id chooses the action: ringtone, notification and
     * alarm sounds, sharing, track info, downloads, playback and cache control. Unknown groups
     * return super's answer at once, and an id of -1 is also left to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        boolean handled;
        if (itemId != -1) {
            itemId += listOffset;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneAllowed) {
                        setAsRingtone(itemId, 1);
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        setAsRingtone(itemId, 2);
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        setAsRingtone(itemId, 4);
                    }
                    break;
                case 4:
                    if (shareAllowed) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem trackItem = playlist.getItem(itemId);
                            if (trackItem != null) {
                                String text = formatNowPlaying(trackItem);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, MenuHelper.getTitle(this, themeStyle));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(itemId);
                        if (trackItem != null) {
                            trackItem.getSource().isLiveStream();
                            // infoItem must be set before showDialog(3), because onPrepareDialog
                            // for that id reads it to start the lookup.
                            infoItem = trackItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(itemId);
                        // Only downloadable, non-live items are fetched. Group 11 sends AUTOPLAY
                        // true and group 12 sends false, matching the last argument of the direct
                        // download call used when the cache service is bound.
                        if (trackItem != null && trackItem.isDownloadable() && !trackItem.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(trackItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", trackItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(itemId);
                        if (trackItem != null && trackItem.isDownloadable() && !trackItem.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(trackItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", trackItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; unlike downloads there is no
                    // intent fallback.
                    if (playlist != null && cacheService != null) {
                        AudioItem trackItem = playlist.getItem(itemId);
                        if (trackItem != null) {
                            cacheService.cancelDownload(trackItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(itemId);
                    break;
                case 15:
                    playTrack(itemId);
                    break;
                case 16:
                    if (audioService != null && playlist != null) {
                        // Pause and stop apply only when the chosen row is the service's current
                        // track of this same playlist.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                            audioService.syncPlaylist();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                            audioService.syncPlaylist();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        // For the service's current track, the player is released before the
                        // stored progress is zeroed; for any other row only the progress is
                        // zeroed, which needs the cache service. The list is redrawn only when
                        // something changed.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                            audioService.syncPlaylist();
                            audioService.setAutoResume(false);
                            audioService.releasePlayer();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUriAt(itemId), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUriAt(itemId), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(itemId);
                        if (trackItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(trackItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", trackItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            stub.setInflatedId(-1);
            View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) view.findViewById(R.id.track_title);
                if (titleView != null) {
                    // parseColor throws IllegalArgumentException for a string it cannot parse; the
                    // catch leaves the title with its layout colour.
                    try {
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ignored) { }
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
        if (themeStyle == -1) {
            themeStyle = MenuHelper.getThemeId(this);
        }
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            MenuHelper.setupActionBar(supportActionBar, false, themeHelper.get(this, "list"));
            MenuHelper.applyTheme(this, supportActionBar, themeStyle);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio57098_background_image);
        }
        View view = findViewById(R.id.background_frosting);
        if (view != null) {
            view.setBackgroundColor(2134061875);
        }
        boolean wasShowingInfo;
        if (bundle != null) {
            boolean savedShowing = bundle.getBoolean("ShowingTrackInfo");
            showingTrackInfo = savedShowing;
            infoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            // Treats a pending lookup the same as a visible info dialog; either way the playlist
            // load below passes a maximum age of 0 instead of 86400000 ms, that is one day.
            wasShowingInfo = infoItem != null ? true : savedShowing;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            wasShowingInfo = false;
        }
        pendingAutoPlay = false;
        // When the manager is already loading or expanding, as after a rotation, no new request is
        // sent and the result arrives through the playlist receiver; the flags are recomputed only
        // when no bundle supplied them.
        if (!Radio57098_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio57098_track_types, R.array.Radio57098_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(!showingTrackInfo && !wasShowingInfo ? 86400000 : 0);
            } else {
                // A non-expandable playlist is built straight from the four track resource arrays
                // and shown at once.
                playlist = new PlaylistBuilder(this).setPath("Radio57098/radio_playlist_339857_315366_57098").setTracks(this, R.array.Radio57098_track_files, R.array.Radio57098_track_titles, R.array.Radio57098_track_descriptions, R.array.Radio57098_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            if (bundle == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio57098_track_types, R.array.Radio57098_track_files);
            }
            // An expansion still running gets its spinner back, deferred until the menu exists if
            // needed.
            if (Radio57098_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // The volume keys change media volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        ActivityHook.attach(this);
        Display defaultDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Item ids are raw list positions, and onContextItemSelected adds the offset back. Track info
     * is offered only when the row has an item, and the ringtone entry also needs phone service.
     * For an invalid position only super's entries remain.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        super.onCreateContextMenu(menu, view, info);
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) info;
        int position = menuInfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, menuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasPhoneService()) {
                menu.add(1, menuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, menuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, menuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, menuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * onCreateDialog runs once per id and onPrepareDialog before every showing. Dialog 2 keeps its
     * inflated view in trackInfoView so the prepare step can fill it. Dialog 3 is an indeterminate
     * progress shown while a lookup runs.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListener2(this)).setOnCancelListener(new DialogCancelListener3(this)).create();
                break;
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new LoadCancelListener2(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share item stays only when shareMenuEnabled; its provider gets a share intent built at
     * menu creation. The refresh item stays when needRefreshAction, and a deferred spinner request
     * is replayed onto it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater supportMenuInflater = getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        supportMenuInflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        // The lookup task is cancelled and the background image's drawables are dropped when the
        // activity is destroyed.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        infoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView view, View view1, int position, long id) {
        // A negative index after adding the offset is ignored, but super still sees the click.
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(view, view1, position, id);
    }

    /**
     * A true result stops further handling. The shuffle items report false even after changing the
     * mode, so MenuHelper and super also see them. The repeat items are handled only when a
     * playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        boolean result;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                result = true;
                break;
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                result = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                result = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                result = handled;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                result = handled;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                } else {
                    result = handled;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                } else {
                    result = handled;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                } else {
                    result = handled;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                // This option always ends with the no-current-track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            default:
                result = handled;
                break;
        }
        // Short-circuits: MenuHelper is asked only when the switch did not handle the item, and
        // super only when MenuHelper did not either.
        return result || MenuHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // The list position is stored on every pause so refreshList can restore it.
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * For dialog 2, each section's heading, divider line and text are shown together when the
     * value is non-empty and hidden together otherwise. For dialog 3 a lookup starts from
     * infoItem. Live streams use ArtTask on the URI, asset items use MetadataTask on an opened
     * asset descriptor, and other items use FileTrackInfoTask on the URI. A null infoItem posts an
     * error toast instead.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Sections are filled only while the info is meant to be shown and the dialog view
            // exists.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted to the scroll view's queue so it runs after this method has
                            // set the dialog contents; only a shown description triggers it.
                            scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem item = infoItem;
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    infoItem = item;
                    ArtCallback artCallback = new ArtCallback(this, item);
                    ArtTask artTask = new ArtTask(artCallback);
                    infoTask = artTask;
                    artTask.execute(new String[]{item.getUri()});
                } else {
                    infoItem = item;
                    TrackInfoHandler infoHandler = new TrackInfoHandler(this, item);
                    if (item.isAsset()) {
                        MetadataTask metadataTask = new MetadataTask(infoHandler);
                        infoTask = metadataTask;
                        try {
                            String path = item.getUri();
                            String directory = playlist != null ? playlist.getFolder() : null;
                            String fullPath;
                            // An empty folder is treated like a missing one. Example: folder
                            // "music" and URI "a.mp3" give "music/a.mp3", while no folder gives
                            // "a.mp3".
                            if (directory != null && !"".equals(directory)) {
                                fullPath = directory + "/" + path;
                            } else {
                                fullPath = path;
                            }
                            // openFd throws IOException when the asset is missing; the catch
                            // clears the task and item and still posts the details for the item.
                            metadataTask.execute(new AssetFileDescriptor[]{getAssets().openFd(fullPath)});
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            infoTask = null;
                            infoItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackDetails(this, item));
                            }
                        }
                    } else {
                        FileTrackInfoTask fileTask = new FileTrackInfoTask(infoHandler);
                        infoTask = fileTask;
                        fileTask.execute(new String[]{item.getUri()});
                    }
                }
            } else if (handler != null) {
                handler.post(new TrackInfoErrorToast(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For an expandable playlist, an EXPANDED status triggers another expansion and a SAVED
        // status a load with a one-day maximum age; other statuses do nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio57098_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Applied in onResume rather than here, and then cleared so it is used once.
        listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Cleared again in onPause.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The list state is also kept in the field. The dialog's scroll offset is read only while
        // the info dialog is shown, and the strings are written even when null.
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if (infoItem != null) {
            bundle.putParcelable("GettingTrackInfo", infoItem);
        }
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        MenuHelper.updateActionBar(getSupportActionBar(), themeStyle);
        playerMode = PodcastPreferences.getPlayMode(this);
        // Binds with the START action and player type 3 unless a binding exists or is pending.
        if (!bound && !binding) {
            binding = true;
            Intent intent = new Intent("com.mivorio.dev315366.app339857.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is registered only when its field is null; onStop unregisters and clears
        // all three, so each start registers fresh ones.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339857.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio57098$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app339857.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio57098$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339857.Radio57098.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57098.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57098.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57098.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57098.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio57098$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // An audioService left over from an earlier connection refreshes the controls at once;
        // otherwise nothing happens until a connection supplies one.
        updatePlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Radio57098_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // A pending bind is unbound too, so a connection that was never reported does not outlive
        // the stop.
        if (bound || binding) {
            unbindService(audioConnection);
            bound = false;
            binding = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped so they are looked up again, and the title is rewritten from
        // the service on the next updatePlaybackUi.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
