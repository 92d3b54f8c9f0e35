/*
 * Activity that lists a radio playlist and drives playback through a bound AudioService; its
 * context menu adds download, share, sound-setting and track-info actions. Playlist data comes
 * from Radio57096_PlaylistManager, which is started with LOAD, EXPAND or SAVE intents and answers
 * with broadcasts handled by the receiver classes; the Playlist object itself passes through the
 * manager's static current playlist. Receivers and the service binding are set up in onStart and
 * torn down in onStop, so screen updates from broadcasts happen only while the activity is
 * started. Most playback UI changes are gated by isPlayingPlaylist, which requires the service to
 * hold a playlist matching this activity's. Shuffle and repeat modes persist in the shared
 * AudioActivity preferences, while the list scroll position lives in this activity's own
 * preferences.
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

public class Radio57096 extends SherlockListActivity implements View.OnClickListener {
    private static boolean enabled = true;
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Created and registered in onStart only when null, then unregistered and nulled in onStop, so
     * there is one registration per start.
     */
    private Radio57096$PlaylistManagerReceiver playlistReceiver;
    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private CacheSyncTask22 cancelableTask;
    /**
     * Content view of the track-info dialog (id 2). It is inflated in onCreateDialog and read by
     * onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track-info dialog. onSaveInstanceState captures it only while the
     * dialog shows, and onCreate restores it with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * Values shown by dialog 2. A null or empty artist, album, year, shoutcast or description
     * hides its row, while an empty title shows track_has_no_title. All six are saved and restored
     * across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose track info is being fetched for dialog 3. It is saved as GettingTrackInfo so a
     * recreated activity knows a fetch was under way, and onDestroy drops it.
     */
    AudioItem trackInfoItem;
    /**
     * Running track-info task: set in onPrepareDialog and cancelled in onDestroy.
     */
    TrackInfoTask pendingTask;
    /**
     * Whether the resource arrays describe an expandable playlist. In onCreate it chooses between
     * loading from file and building in place, and it gates saving in onStop and reloading in
     * onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next updateListView that finds a service may start track 0 and then clears the
     * flag; onCreate resets it to false.
     */
    boolean pendingListRefresh;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
     * and cleared.
     */
    private Parcelable listState;
    /**
     * Refresh action item, non-null only while the menu includes refresh. Progress requests made
     * before it exists are deferred through startProgressWhenReady.
     */
    private MenuItem refreshMenuItem;
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set for expandable
     * playlists and saved across recreation.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to adapter positions to turn them into playlist indexes in the click and context-menu
     * handlers.
     */
    private int listOffset;
    /**
     * The activity's own playlist. It can differ from the service's playlist, and the two are
     * compared with matches throughout.
     */
    Playlist playlist;
    PlaylistLoadTask pendingFetch;
    /**
     * Package-visible so the service receiver can move it. onStop nulls it and resetProgress looks
     * it up again.
     */
    SeekBar seekBar;
    /**
     * Elapsed-time label, looked up lazily by setElapsedText. stopTimeBlink and updateNowPlaying
     * need it non-null to act.
     */
    TextView timeCurrentView;
    /**
     * Looked up lazily. playTrack and onStop null it so that the next updateNowPlaying rewrites
     * the title from the service.
     */
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last title passed to setTrackTitle, kept even when the title view is missing. The receivers
     * compare it with the no_track string, and it is saved as StatusText.
     */
    String statusText;
    /**
     * Playback service reference. Each use is guarded by a null check, either directly or through
     * isPlayingPlaylist or the receiver's updateService flag; onDestroy nulls it.
     */
    AudioService audioService;
    private Radio57096$AudioServiceReceiver audioServiceReceiver;
    boolean serviceFlag;
    /**
     * Cache service reference. Download and delete call it directly when present and otherwise
     * send AudioCacheService intents; cancel and progress reset are skipped without it.
     */
    AudioCacheService audioCacheService;
    private Radio57096$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 means not yet resolved; onCreate fills it from MenuHelper.getThemeId.
     */
    int themeColor = -1;
    private PlaybackSource playbackSource = PlaybackSource.STREAM;
    /**
     * A single Toast reused by showToast, which only changes its text before showing it.
     */
    private Toast toast = null;
    /**
     * bindPending marks a bindService call made here. onStop unbinds when either flag is set and
     * clears both.
     */
    boolean serviceBound = false;
    private boolean bindPending = false;
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;
    boolean startedFromNotification = false;
    private final Handler uiHandler = new Handler();
    /**
     * Display rotation read in onCreate; it stays -1 until then or when no display is returned.
     */
    private int displayRotation = -1;
    /**
     * Connection used for every AudioService bind and for the unbind in onStop.
     */
    private ServiceConnection playerConnection = new PlaybackServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection5(this);
    /**
     * Ticks the elapsed-time display while a track plays. It is started and stopped through
     * stopTimeBlink and startTimeBlink.
     */
    ProgressTicker positionTracker = new ProgressTicker(new BlinkRunnable2(this));
    /**
     * Posted on the time view with a one-second delay by updateNowPlaying while the service is
     * playing.
     */
    Runnable positionUpdater = new ProgressUpdateRunnable2(this);

    /**
     * Static bridge so the receivers can format SEEK_POSITION values through TimeFormatter.
     */
    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Builds the listening text from the title, a parenthesised list of the non-empty artist,
     * album and year joined by ", ", and then the URI when showsUri is set. Example: title "Song",
     * artist "A", no album and year "1999" give "Song (A, 1999)". With no title the bare URI is
     * used whatever showsUri says, and with neither, or with a null item, the result is "".
     */
    private String getListeningToText(AudioItem item) {
        String text;
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String details = text + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    text = details + ")";
                }
                if (item.showsUri()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            } else {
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
        // Only non-empty text goes through the listening_to format; callers treat "" as the cue to
        // fall back to the app title.
        return text.length() == 0 ? "" : getString(R.string.listening_to, text);
    }

    /**
     * Checks run in this order: storage mounted, a playlist present, a valid index, not a live
     * stream, and for ringtones (type 1) a phone-capable device. Each failure shows its own long
     * toast. SetRingtoneService is started with the item, the playlist folder and the type only
     * when every check passes.
     */
    private void setAsSound(int position, int soundType) {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        // soundTypeName throws for any type other than 1, 2 or 4; the context menu
                        // passes only those.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(soundType)),
                                Toast.LENGTH_LONG).show();
                    } else if (!isPhoneRadio() && soundType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(soundType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing the age limit; callers
     * use 86400000 ms (24 hours) or 0. The outcome arrives later through the playlist receiver,
     * not from this call.
     */
    private void loadPlaylistWithMaxAge(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57096.PlaylistManager.action.LOAD", null, this,
                Radio57096_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57096_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Installs the activity playlist in the list, restores the scroll position saved by
     * savePlaylistPosition, and may start playback for a pending refresh. A null list view makes
     * it do nothing.
     */
    private void updateListView(ListView listView) {
        if (listView != null) {
            // The first call creates the adapter; later calls only swap its playlist and keep the
            // same adapter instance.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio57096));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Track 0 starts when the service is active, or when it is paused on a different
            // playlist; by precedence this reads isActive() || (isPaused() && !sameAsService). The
            // flag is cleared only when a playlist and a service are both present, so otherwise
            // the refresh waits for a later call.
            if (pendingListRefresh && playlist != null && audioService != null) {
                boolean sameAsService = playlist.matches(audioService.getPlaylist());
                if (audioService.isActive() || audioService.isPaused() && !sameAsService) {
                    playTrack(0);
                }
                pendingListRefresh = false;
            }
        }
    }

    static void refreshListView(Radio57096 radio, ListView listView) {
        radio.updateListView(listView);
    }

    /**
     * Applies the mode to both the activity playlist and the service's playlist, which may be
     * separate objects, then persists it as PLAYLIST_MODE for currentShuffleMode. commit writes
     * synchronously. A null or empty message skips the toast, as on the options-menu path.
     */
    private void setShuffleMode(PlaylistMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(shuffleMode);
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(shuffleMode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Works like setShuffleMode, except the service gets the mode through its own setRepeatMode
     * rather than through its playlist. REPEAT_MODE is what savedRepeatMode and the repeat toggle
     * read back.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Creates the Toast once with empty text and reuses it afterwards; null or empty messages are
     * ignored.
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
     * Exactly one of play and pause is visible: pause only when playing is true and this
     * activity's playlist is the one in the service, play otherwise. Buttons are looked up lazily
     * and skipped if absent.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    static boolean access$3000() {
        return false;
    }

    /**
     * True only when the cache service is present, the URI is non-empty, and a file exists at the
     * path the cache service maps that URI to.
     */
    static boolean hasCachedCopy(Radio57096 radio, String uri) {
        return radio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(radio.audioCacheService.getPath(uri)).exists();
    }

    /**
     * Selects the position on the activity playlist, hands the playlist to the service, turns off
     * auto-resume, and starts the service's play action with TRACK_INDEX. Nothing is sent when the
     * adapter has no item at that position or no service exists.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        if ((AudioItem) getListAdapter().getItem(position) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the cached title view makes updateNowPlaying take the title from the
            // service again instead of keeping the old one.
            trackTitleView = null;
            // With a binding, the screen updates right away; without one, it binds using the same
            // play intent.
            if (!serviceBound) {
                bindPending = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    // Hands the freshly loaded playlist to the service, keeping the service's current track selected.
    static void handOverPlaylist(Radio57096 radio, Playlist playlist) {
        // Nothing happens without a service or a playlist. When the service has no playlist yet,
        // the new one is handed over as is.
        if (radio.audioService != null && playlist != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                // If the service already plays the activity's current playlist, no index transfer
                // is needed and only the playback state is copied.
                if (!servicePlaylist.matches(radio.playlist)) {
                    // If the service's playlist is not the same playlist as the new one, the
                    // method returns without handing anything over.
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    // Starts from the service playlist's index. If that index is -1 or no longer
                    // points at the service's current item, the new playlist is searched for that
                    // item, first with indexOf and then by URI. Example: index 3 holds a different
                    // item than the one playing, and the playing item's URI is found at 5 in the
                    // new list, so 5 is selected.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index),
                            radio.audioService.getCurrentItem())) {
                        AudioItem item = radio.audioService.getCurrentItem();
                        if (item != null) {
                            index = playlist.indexOf(item);
                            if (index == -1) {
                                index = playlist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An invalid result such as -1 leaves the new playlist's index unchanged.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // Copies the service's playback state into the new playlist before handing it
                // over.
                playlist.setPlaybackState(radio.audioService.getState());
            }
            radio.audioService.setPlaylist(playlist);
            radio.audioService.syncPlaylist();
        }
    }

    static void showPlayOrPause(Radio57096 radio, boolean playing) {
        radio.updatePlayPauseButtons(playing);
    }

    /**
     * Looks the time label up once and caches it; a missing view makes this a no-op.
     */
    private void setElapsedText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    static boolean access$3700() {
        return true;
    }

    /**
     * Maps the sound type codes 1, 2 and 4 to display names for toasts; any other value throws
     * IllegalArgumentException.
     */
    private String soundTypeName(int soundType) {
        String name;
        switch (soundType) {
            case 1:
                name = getString(R.string.ringtone);
                break;
            case 2:
                name = getString(R.string.notification_sound);
                break;
            case 4:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return name;
    }

    /**
     * statusText is written before the view lookup, so it holds the intended title even when the
     * layout lacks a title view.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    static boolean access$4000() {
        return true;
    }

    /**
     * Static helper that clears trackInfoItem and returns null, the new value.
     */
    static AudioItem clearPendingTrack(Radio57096 radio) {
        radio.trackInfoItem = null;
        return null;
    }

    static boolean autoResume() {
        return false;
    }

    /**
     * Static helper that zeroes the saved dialog scroll and returns 0.
     */
    static int resetTrackInfoScroll(Radio57096 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Reads REPEAT_MODE from the shared AudioActivity preferences with OFF as the default. A
     * stored name that is not a RepeatMode constant makes valueOf throw.
     */
    static RepeatMode savedRepeatMode(Radio57096 radio) {
        return RepeatMode.valueOf(radio.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    /**
     * Static helper that forgets the running info task without cancelling it and returns null.
     */
    static TrackInfoTask clearTrackInfoTask(Radio57096 radio) {
        radio.pendingTask = null;
        return null;
    }

    /**
     * Builds a playlist with this activity's path, the current shuffle mode, repeat OFF and this
     * class as owner, and publishes it as the manager's current playlist. It then sends an EXPAND
     * request with the resource array ids for files, titles, descriptions and types, the JSON
     * filename, and SAVE_AFTER_EXPANDING. The refresh spinner shows until the receiver hides it.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57096.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio57096_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this).setPath("Radio57096/radio_playlist_339857_315366_57096")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(currentShuffleMode())
                .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        // If the builder yields null, no request is sent and the list is refreshed with the
        // playlist already held.
        if (newPlaylist != null) {
            Radio57096_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio57096_track_files);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio57096_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio57096_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio57096_track_types);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME",
                    "Radio57096_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * Order of precedence: the PLAYLIST_MODE preference, then the activity playlist's mode, then
     * the service's, then SEQUENTIAL. A stored name that is not a PlaylistMode constant makes
     * valueOf throw.
     */
    final PlaylistMode currentShuffleMode() {
        String savedMode = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode shuffleMode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                shuffleMode = audioService.getPlaylistMode();
            } else {
                shuffleMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Stores the first visible row and its top offset for updateListView. When a playlist exists,
     * it also stores the player state and current index. getPreferences(MODE_PRIVATE) is private to this
     * activity and separate from the shared AudioActivity preferences file.
     */
    private void savePlaylistPosition() {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        // getTop of the first visible child is its offset from the top of the list, negative when
        // the row is partly scrolled off; an empty list stores 0. Example: row 12 shown first with
        // 30 px hidden stores listIndex 12 and listTop -30, which setSelectionFromTop restores.
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    // playerState and currentTrack are written only when a playlist exists;
                    // otherwise their earlier values stay.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Static bridge from the receiver classes to the private title setter.
     */
    static void showTrackTitle(Radio57096 radio, String title) {
        radio.setTrackTitle(title);
    }

    static void showElapsedTime(Radio57096 radio, String text) {
        radio.setElapsedText(text);
    }

    /**
     * Main gate for playback UI: true only when a service exists, this activity has a playlist,
     * and that playlist matches the service's.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Does nothing unless both the tracker and the time view exist. After stopping the tracker it
     * sets the time view VISIBLE, whatever visibility the tracker left.
     */
    static void stopTimeBlink(Radio57096 radio) {
        if (radio.positionTracker != null && radio.timeCurrentView != null) {
            radio.positionTracker.stop();
            radio.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts a device as phone-capable when no TelephonyManager is returned or when its phone type
     * is anything other than PHONE_TYPE_NONE. setAsSound and the context menu refuse ringtones on
     * devices that fail this check.
     */
    private boolean isPhoneRadio() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * While the service is active, shares listening_to with its now-playing text, skipped when
     * empty or equal to no_track, plus the current item's URI if that item shows one. Otherwise it
     * uses the activity playlist's current item through getListeningToText. Empty text falls back
     * to listening_to with the app title from MenuHelper.
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService != null && audioService.isActive()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = getListeningToText(playlist.getCurrentItem());
        }
        String shareText = text.length() == 0
                ? getString(R.string.listening_to, MenuHelper.getTitle(this, themeColor)) : text;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * Before the options menu exists there is no item to decorate, so the request is remembered in
     * startProgressWhenReady and replayed by onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Static helper for the receiver: it finds the seek bar again if needed, zeroes it, and shows
     * 0:00.
     */
    static void resetProgress(Radio57096 radio) {
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setElapsedText("0:00");
    }

    /**
     * Also cancels a deferred request, so a later menu creation does not show the spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Refreshes the clock, title and buttons from the service, but only for this activity's
     * playlist. The title is written only when the cached title view is null, as after playTrack,
     * after onStop, or before the first lookup. A position of -1, or an inactive service, shows
     * 0:00; while the service plays, positionUpdater is posted one second ahead.
     */
    final void updateNowPlaying() {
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
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(positionUpdater, 1000L);
                }
            } else {
                setElapsedText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The manager reads the playlist from its static current playlist, so that is set before the
     * SAVE intent, which carries only the filename.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57096.PlaylistManager.action.SAVE", null, this,
                Radio57096_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57096_playlist.json");
        Radio57096_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Starts the tracker; unlike stopTimeBlink, it does not need the time view.
     */
    static void startTimeBlink(Radio57096 radio) {
        if (radio.positionTracker != null) {
            radio.positionTracker.start();
        }
    }

    /**
     * Static bridge that plays the first playlist position.
     */
    static void playFirstTrack(Radio57096 radio) {
        radio.playTrack(0);
    }

    /**
     * Static helper that clears pendingListRefresh and returns false, the new value.
     */
    static boolean clearPendingRefresh(Radio57096 radio) {
        radio.pendingListRefresh = false;
        return false;
    }

    /**
     * Static helper that forgets pendingFetch and returns null.
     */
    static PlaylistLoadTask clearPendingTask(Radio57096 radio) {
        radio.pendingFetch = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * ActivityTracker sees the back press before the default handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches button clicks. Play hands this activity's playlist to the service and starts its
     * play action at the playlist's current index, or 0 without a playlist; pause and stop only
     * send the service's actions. Prev and next drive the service when it plays this playlist;
     * otherwise they only move this playlist's current index and redraw the rows, without starting
     * playback.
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
                    intent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    // PLAYER_TYPE 3 is the same value onStart binds with.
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
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggle: SEQUENTIAL goes to SHUFFLE and any other mode goes to SEQUENTIAL, each
                // with a confirming toast.
                if (currentShuffleMode() == PlaylistMode.SEQUENTIAL) {
                    setShuffleMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setShuffleMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the
                // stored preference rather than from the playlist.
                SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE);
                RepeatMode repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The menu item id is the adapter position stored by onCreateContextMenu, so listOffset is
     * added to get the playlist index. The group id selects the action, and unknown groups go to
     * the superclass. Groups 1 to 3 set the ringtone, notification and alarm sounds with type
     * codes 1, 2 and 4, and each rechecks its enable flag.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        boolean handled;
        if (itemId != -1) {
            int position = listOffset + itemId;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsSound(position, 1);
                    }
                    break;
                case 2:
                    if (notificationSoundEnabled) {
                        setAsSound(position, 2);
                    }
                    break;
                case 3:
                    if (alarmSoundEnabled) {
                        setAsSound(position, 4);
                    }
                    break;
                // Share builds text with getListeningToText and falls back to the app title; it
                // toasts when the playlist or the item is missing.
                case 4:
                    if (shareEnabled) {
                        Intent intent;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String text = getListeningToText(audioItem);
                                String shareText = text.length() == 0
                                        ? getString(R.string.listening_to, MenuHelper.getTitle(this, themeColor))
                                        : text;
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                        .show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Track info: remembers the item and opens progress dialog 3, whose
                // onPrepareDialog starts the fetch.
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getSource().isLiveStream();
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Download with autoplay (11) or without (12), only for downloadable, non-live
                // items. A present cache service is called directly and break leaves the switch;
                // otherwise a DOWNLOAD intent with FROM_URI and AUTOPLAY starts AudioCacheService.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                                break;
                            }
                            Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                                break;
                            }
                            Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                    break;
                // Cancel needs the cache service; it has no intent fallback.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both play the chosen position.
                case 14:
                    playTrack(position);
                    break;
                case 15:
                    playTrack(position);
                    break;
                // Pause (16) and stop (17) act only when the chosen row is the current index of
                // the playlist the service is playing.
                case 16:
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.syncPlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.syncPlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                // Reset: for the row now playing, the player is released and its cached progress
                // set to 0. For any other row only the cached progress is reset, which needs the
                // cache service. Rows redraw only if something changed.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.syncPlaylist();
                            audioService.setAutoResume(false);
                            audioService.releasePlayer();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUriAt(position), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(position), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached file directly through the cache service, or sends a DELETE
                // intent when the service is absent.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioItem.getUri());
                                break;
                            }
                            Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // Every matched group reports handled, even when its checks failed and nothing was
            // done.
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Inflates the radio controls into the stub, wires the buttons and theme, and restores saved
     * dialog and menu state. It then either asks the manager to load a saved playlist or builds
     * one from resources. Binding and receiver registration wait for onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    // parseColor throws IllegalArgumentException for a malformed string; in that
                    // case the title keeps its layout color.
                    try {
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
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
        if (this.themeColor == -1) {
            this.themeColor = MenuHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            MenuHelper.setupActionBar(actionBar, false, themeHelper.get(this, "list"));
            MenuHelper.applyTheme(this, actionBar, this.themeColor);
        }
        ListView listView = getListView();
        // A long press on a list row opens the context menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio57096_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }
        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            // restoringTrackInfo is true when a fetch was under way (GettingTrackInfo was saved)
            // or the info dialog was showing.
            boolean wasShowing = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            restoringTrackInfo = trackInfoItem != null ? true : wasShowing;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The saved title goes back on screen before any service broadcast arrives.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        // Any refresh pending from a previous instance is discarded.
        pendingListRefresh = false;
        // When the manager is idle, an expandable playlist is loaded from file and its result
        // arrives by broadcast. A non-expandable playlist is built right here from the resource
        // arrays and shown at once.
        if (!Radio57096_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio57096_track_types,
                    R.array.Radio57096_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The max age is 86400000 ms (24 hours) normally, and 0 while track info is
                // showing or being restored.
                loadPlaylistWithMaxAge(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                playlist = new PlaylistBuilder(this).setPath("Radio57096/radio_playlist_339857_315366_57096")
                        .setTracks(this, R.array.Radio57096_track_files, R.array.Radio57096_track_titles,
                                R.array.Radio57096_track_descriptions, R.array.Radio57096_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(currentShuffleMode())
                        .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                updateListView(listView);
            }
        } else {
            // The manager is busy, so a later broadcast handles its result. A fresh start
            // recomputes the expandable flags, which a restore has already read from the bundle,
            // and an expansion in progress brings the spinner back.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio57096_track_types,
                        R.array.Radio57096_track_files);
            }
            if (Radio57096_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // The hardware volume keys adjust media volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        ActivityHook.attach(this);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * The header and the Track info entry (group 6) need a real item, and the ringtone entry also
     * needs a phone-capable device. Each entry's id is the raw adapter position, since
     * onContextItemSelected adds listOffset itself.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = adapterMenuInfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isPhoneRadio()) {
                menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog ids: 0 comes from DialogFactory; 2 is the track-info alert, whose inflated view is
     * kept in trackInfoView for onPrepareDialog; 3 is an indeterminate progress dialog with a
     * cancel listener, shown while info loads.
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
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogOkListener2(this))
                        .setOnCancelListener(new DialogCancelListener22(this)).create();
                break;
            case 3:
                {
                    ProgressDialog progressDialog = new ProgressDialog(this);
                    dialog = progressDialog;
                    progressDialog.setMessage(getString(R.string.getting_track_info));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setOnCancelListener(new TrackLoadCancelListener2(this));
                    break;
                }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Share uses a ShareActionProvider with a prebuilt intent only when shareProviderEnabled is
     * set; otherwise the item is removed. The refresh item is kept only when needRefreshAction is
     * set, and a deferred spinner request is honoured now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the running info task, forgets the item and the service reference, and detaches the
     * background image's drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        trackInfoItem = null;
        this.audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Negative indexes are ignored, but the superclass is still called.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Handled actions return true. The shuffle items report false even after applying the mode, so
     * MenuHelper and the superclass still receive them; the repeat items count as handled only
     * when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this,
                            this.audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                savePlaylistPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            // Always answers with the no_current_track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || MenuHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * The scroll position is saved on every pause so that updateListView can restore it.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        savePlaylistPosition();
        retainingConfig = false;
    }

    /**
     * Dialog 2 fills the info view from the trackInfo fields, and dialog 3 starts the fetch task
     * for trackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // The view is filled only while showingTrackInfo is set and the view exists.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                // Artist, album, year, shoutcast and description share one pattern: the heading,
                // divider line and text become VISIBLE for a non-empty value and GONE otherwise,
                // so empty fields leave no gap.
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
                        // ScrollToRunnable22 is posted with the scroll view rather than run
                        // inline, so it runs after the current pass on the UI thread.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToRunnable22(this, scrollView));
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
            // Task choice: live streams use ArtTask with the URI, bundled assets use MetadataTask
            // with an opened asset descriptor, and other items use FileTrackInfoTask with the URI.
            // The running task is kept in pendingTask so that onDestroy can cancel it.
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    trackInfoItem = item;
                    StreamInfoCallback2 streamCallback = new StreamInfoCallback2(this, item);
                    ArtTask artTask = new ArtTask(streamCallback);
                    pendingTask = artTask;
                    artTask.execute(new String[]{item.getUri()});
                } else {
                    trackInfoItem = item;
                    TrackInfoCallback22 trackCallback = new TrackInfoCallback22(this, item);
                    if (item.isAsset()) {
                        MetadataTask metadataTask = new MetadataTask(trackCallback);
                        pendingTask = metadataTask;
                        try {
                            String fileName = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Assets sit under the playlist folder when one is set. Example:
                            // folder "music" and URI "a.mp3" open "music/a.mp3", while a null or
                            // empty folder opens "a.mp3".
                            String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName
                                    : fileName;
                            metadataTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                            trackInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new TrackStartRunnable2(this, item));
                            }
                        }
                    } else {
                        FileTrackInfoTask fileTask = new FileTrackInfoTask(trackCallback);
                        pendingTask = fileTask;
                        fileTask.execute(new String[]{item.getUri()});
                    }
                }
            } else if (uiHandler != null) {
                uiHandler.post(new TrackInfoErrorRunnable22(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists react here. An EXPANDED status runs the expansion again, a SAVED
     * status reloads with the 24-hour limit, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio57096_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistWithMaxAge(86400000L);
            }
        }
    }

    /**
     * The list state is kept until onResume applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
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

    /**
     * Marks that a configuration change is retaining the instance; onPause clears the flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The bundle keys written here are the ones onCreate and onRestoreInstanceState read.
     * GettingTrackInfo is written only for a pending fetch, and the dialog scroll only while the
     * info dialog shows.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to AudioService with the START action unless a binding exists or is pending. It then
     * registers the service, ringtone and playlist receivers, each only if not already held.
     * updateNowPlaying runs last so the screen reflects the state known at this point.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        MenuHelper.updateActionBar(getSupportActionBar(), themeColor);
        playbackSource = PodcastPreferences.getPlayMode(this);
        if (!serviceBound && !bindPending) {
            bindPending = true;
            Intent intent = new Intent("com.mivorio.dev315366.app339857.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 3);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339857.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio57096$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app339857.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio57096$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app339857.Radio57096.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57096.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57096.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57096.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57096.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio57096$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        updateNowPlaying();
    }

    /**
     * Undoes onStart: it saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the background task, unbinds, and unregisters all receivers. Nulling the
     * title view and seek bar forces fresh lookups after a restart, and the spinner is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Radio57096_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cancelableTask != null) {
            cancelableTask.cancel(true);
            cancelableTask = null;
        }
        if (serviceBound || bindPending) {
            unbindService(playerConnection);
            serviceBound = false;
            bindPending = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
