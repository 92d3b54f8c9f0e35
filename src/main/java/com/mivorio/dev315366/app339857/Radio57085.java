/*
 * Shows a radio playlist in a list screen and drives AudioService from it: play, pause, stop,
 * previous and next are sent as service intents, while the service's state and broadcasts feed
 * back into the title, elapsed time, seek bar and play/pause buttons. The playlist is either built
 * straight from resource arrays or, when expandable, loaded from or expanded into a JSON file by
 * Radio57085_PlaylistManager, with the playlist object passed through that class's static
 * current-playlist slot and the outcome returned by broadcast. onStart binds the audio service and
 * registers the three receivers; onStop saves, unbinds, unregisters and drops cached views, so the
 * receivers exist only between those two calls. Playlist and repeat modes are stored in a shared
 * preferences file read by this activity and the playlist receiver, and long-pressing a row offers
 * sound-setting, sharing, track-info and cache actions.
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

public class Radio57085 extends SherlockListActivity implements View.OnClickListener {
    /**
     * -1 means not chosen yet; onCreate replaces it with MenuHelper.getThemeId, and it is passed
     * to the action-bar helpers and to MenuHelper.getTitle for share fallbacks.
     */
    int colorScheme = -1;
    private static boolean firstRun = true;
    private Radio57085$PlaylistManagerReceiver playlistManagerReceiver;
    boolean cacheServiceBound;
    /**
     * Replaced from PodcastPreferences on every onStart; STREAM is only the value before the first
     * start.
     */
    private PlaybackSource playbackMode = PlaybackSource.STREAM;
    /**
     * One Toast reused by showToast, so a new message replaces the text of the one already shown
     * instead of creating another.
     */
    private Toast toast = null;
    private static ThemeHelper adHelper = new ThemeHelper();
    /**
     * The playlist the list shows; replaced by the playlist receiver after a load or expansion,
     * and compared with the service's playlist to decide whether this screen owns the current
     * playback.
     */
    Playlist playlist;
    /**
     * Set true in onRetainNonConfigurationInstance and back to false in onPause.
     */
    private boolean retainingConfig;
    boolean blinkVisible = false;
    private CacheSyncTask trackInfoTask;
    /**
     * Content view of dialog 2, inflated once in onCreateDialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Whether the track-info dialog is showing; saved in the bundle, and onPrepareDialog fills
     * dialog 2 only while it is true.
     */
    boolean showingTrackInfo;
    /**
     * Values shown in dialog 2, kept in fields so they survive recreation through the bundle; a
     * null or empty value hides that field's heading, divider and text.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Item whose details are being fetched for dialog 3; set before showDialog(3), read in
     * onPrepareDialog, and saved as GettingTrackInfo so recreation knows a request was open.
     */
    AudioItem pendingTrack;
    /**
     * Read directly by the receivers; this class assigns it only null, in onDestroy.
     */
    AudioService audioService;
    /**
     * Task fetching details for dialog 3; cancelled and cleared in onDestroy.
     */
    TrackInfoTask trackInfoLoader;
    PendingTask pendingTask;
    boolean serviceBound = false;
    /**
     * Set when bindService is called; onStart skips binding while either this or serviceBound is
     * true, and onStop unbinds and clears both when either is true.
     */
    private boolean bindingPending = false;
    private Radio57085$AudioServiceReceiver audioServiceReceiver;
    AudioCacheService audioCacheService;
    private Radio57085$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * These flags decide which context-menu entries are added and whether a chosen entry is acted
     * on; with these initial values only Share is offered.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action item.
     */
    private boolean shareActionEnabled = false;
    /**
     * Created on the main thread with the activity, so track-info results posted to it run there.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Rotation of the default display recorded at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * When true and both a playlist and a service exist, updateListAdapter may start track 0 and
     * then clears it; onCreate resets it to false.
     */
    boolean restoringPlaylist;
    private ServiceConnection audioConnection = new RadioServiceConnection(this);
    private ServiceConnection cacheConnection = new RadioCacheConnection(this);
    /**
     * List scroll state from onSaveInstanceState or onRestoreInstanceState, applied once in
     * onResume and then cleared.
     */
    private Parcelable listState;
    /**
     * Last text passed to setTrackTitle; the receivers compare it with R.string.no_track, and it
     * is saved and restored as StatusText.
     */
    String statusText;
    private MenuItem refreshMenuItem;
    /**
     * True when the spinner was requested before the refresh menu item existed;
     * onCreateOptionsMenu applies it then. Saved as StartProgressWhenActionReady.
     */
    private boolean refreshInProgress;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Whether the options menu keeps the refresh item; set for expandable playlists.
     */
    private boolean needRefreshAction;
    private ImageView backgroundImage;
    /**
     * Whether the track resource arrays call for expansion by the playlist manager; it selects
     * loading in onCreate, reloading in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Added to list positions to give playlist indexes in click and context-menu handling; it
     * keeps its default of 0 in this class, so a position equals its playlist index.
     */
    private int listOffset;
    /**
     * Looked up only by resetSeekBar and set to null in onStop, so every other use checks it for
     * null.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;

    /**
     * Ticker around RadioBlinkRunnable; startBlinking starts it and stopBlinking stops it and
     * shows the label again.
     */
    ProgressTicker progressTimer = new ProgressTicker(new RadioBlinkRunnable(this));
    /**
     * Queued one second ahead on the time view by refreshNowPlaying while the service is playing.
     */
    Runnable progressUpdater = new RadioProgressRunnable(this);

    // Members the helpers reach through these bridges, named as in Radio57096 and Radio57101.
    static String formatTime(int position) { return TimeFormatter.format(position); }
    static boolean hasCachedCopy(Radio57085 radio, String uri) { return radio.isTrackCached(uri); }
    static boolean access$3700() { return true; }
    static void clearPendingTrack(Radio57085 radio) { radio.pendingTrack = null; }
    static boolean autoResume() { return false; }
    static void resetTrackInfoScroll(Radio57085 radio) { radio.trackInfoScrollY = 0; }
    static void clearTrackInfoTask(Radio57085 radio) { radio.trackInfoLoader = null; }
    static void showElapsedTime(Radio57085 radio, String s) { radio.setElapsedText(s); }
    static void startTimeBlink(Radio57085 radio) { radio.startBlinking(); }
    static void playFirstTrack(Radio57085 radio) { radio.playTrack(0); }
    /**
     * Clears restoringPlaylist, so the next updateListAdapter does not start track 0.
     */
    static void clearPendingRefresh(Radio57085 radio) { radio.restoringPlaylist = false; }
    static void clearPendingTask(Radio57085 radio) { radio.pendingTask = null; }

    /**
     * Builds a title line such as "Song (Artist, Album, 1999)". Missing parts and their commas are
     * dropped: title "Song" with only year "1999" gives "Song (1999)". When the item includes its
     * URL, a space and the URI are appended. With no title, the URI alone is used, or "" if there
     * is none. A null item also gives "". A non-empty result passes through R.string.listening_to.
     */
    private String getNowPlayingText(AudioItem item) {
        String text = "";
        if(item != null) {
            text = item.getTitle();
            if(text != null && text.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Example: artist "Artist" and year "1999" without an album give "Song (Artist,
                // 1999)", since each comma is only added before a part that is present.
                if(hasArtist || hasAlbum || hasYear) {
                    text = text + " (";
                    if(hasArtist) {
                        text = text + artist;
                        if(hasAlbum) {
                            text = text + ", " + album;
                        }

                        if(hasYear) {
                            text = text + ", " + year;
                        }
                    } else if(hasAlbum) {
                        text = text + album;
                        if(hasYear) {
                            text = text + ", " + year;
                        }
                    } else if(hasYear) {
                        text = text + year;
                    }

                    text = text + ")";
                }

                if(item.showsUri()) {
                    if(text.length() > 0) {
                        text = text + " ";
                    }

                    text = text + item.getUri();
                }
            } else {
                String uri = item.getUri();
                if(uri != null && uri.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        }

        // An empty result is not wrapped, which lets the share menu entry detect it and use its
        // own fallback text.
        String result = text.length() == 0 ? "" : this.getString(R.string.listening_to, new Object[]{text});
        return result;
    }

    /**
     * Checks run in order: external storage mounted, a playlist present, an item at a valid
     * position, not a live stream, and for type 1 a telephony radio. The first failing check shows
     * a long toast and nothing is started. Type is 1, 2 or 4; getSoundTypeName, used in the
     * storage and live-stream messages, throws for any other value.
     */
    private void setItemAsSound(int position, int type) {
        String storageState = Environment.getExternalStorageState();
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        if("mounted".equals(storageState)) {
            AudioItem item = null;
            if(this.playlist != null) {
                if(this.playlist.isValidIndex(position)) {
                    item = this.playlist.getItem(position);
                }

                if(item != null) {
                    if(item.getSource().isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[]{this.getSoundTypeName(type)}), Toast.LENGTH_LONG).show();
                    } else if(!this.hasTelephony() && type == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The service gets the item, the playlist folder and the type as extras;
                        // onStart registers a receiver for its RINGTONE_SET and ERROR actions.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_TYPE", type);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[]{this.getSoundTypeName(type)}), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing maxAge in
     * milliseconds. onCreate passes 0 while track info is being restored and 86400000 (24 hours)
     * otherwise; onRestart passes 86400000. The playlist receiver handles the PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED reply.
     */
    private void loadPlaylistFile(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57085.PlaylistManager.action.LOAD", null, this, Radio57085_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57085_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(intent);
    }

    /**
     * Does nothing when listView is null. The first call creates the PlaylistAdapter and later
     * calls only swap in the current playlist; the scroll position is then restored from listIndex
     * and listTop written by saveListPosition. Example: index 12 and top -30 put row 12 thirty
     * pixels above the list's top edge.
     */
    void updateListAdapter(ListView listView) {
        if(listView != null) {
            if(this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio57085));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
            if(preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(listIndex, listTop);
            }

            // The test reads as isStopped() || (isPaused() && !samePlaylist): a stopped service
            // starts track 0, a paused one only if it was paused on another playlist. The flag is
            // cleared either way, so this runs at most once per restore.
            if(this.restoringPlaylist && this.playlist != null && this.audioService != null) {
                boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if(this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                    this.playTrack(0);
                }

                this.restoringPlaylist = false;
            }

        }
    }

    /**
     * Applies mode to the activity's playlist and to the service's playlist when each exists, then
     * stores it as PLAYLIST_MODE, which getPlaylistMode reads first. A null or empty message shows
     * no toast, as the options-menu callers pass.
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
                editor.commit();
            }
        }

        if(message != null && message.length() > 0) {
            this.showToast(message);
        }

    }

    /**
     * Same pattern as setPlaylistMode, but the service receives the mode itself; the stored
     * REPEAT_MODE is what the repeat indicator and the playlist receiver read back.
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

        if(message != null && message.length() > 0) {
            this.showToast(message);
        }

    }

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
     * When both buttons exist exactly one is visible: pause only when playing is true and the
     * service is on this playlist, play otherwise. Example: true passed while the service plays
     * another playlist still shows play.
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

    /**
     * The view is looked up on first use and cached; if it cannot be found the call does nothing.
     */
    void setElapsedText(String s) {
        if (timeCurrentView == null)
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null)
            timeCurrentView.setText(s);
    }

    /**
     * The playlist's current index moves even when the call then stops for a null item or a
     * missing service. The item is read from the list adapter, which must already be set. The play
     * intent carries TRACK_INDEX; when not bound yet the same intent is used to bind, otherwise
     * the display is refreshed at once.
     */
    void playTrack(int id) {
        if (playlist != null)
            playlist.setCurrentIndex(id);
        AudioItem item = (AudioItem) getListAdapter().getItem(id);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", id);
            startService(intent);
            // Clearing the cached title view makes refreshNowPlaying, which sets the title only
            // while this field is null, show the new track's text.
            trackTitleView = null;
            if (!serviceBound) {
                bindingPending = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                refreshNowPlaying();
            }
        }
    }

    /**
     * False while the cache service is not connected or the URI is null or empty; otherwise true
     * exactly when a file exists at the path the cache service gives for that URI.
     */
    boolean isTrackCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Hands newPlaylist to the service while keeping its playback position; a null service or null
     * newPlaylist does nothing. With no service playlist it is handed over as is. When the
     * service's playlist does not match the activity's playlist and is not the same playlist as
     * newPlaylist, the method returns and the service keeps its own. Otherwise the current index
     * may be recovered, the service's playback state is copied, and setPlaylist and syncPlaylist
     * run on the service.
     */
    void syncPlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                        return;
                    int index = servicePlaylist.getCurrentIndex();
                    // Find the service's current track in the new playlist when the index no longer matches.
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            // Matched by item first, then by URI. Example: the playing track sat
                            // at index 3 and is at 5 in the new playlist, so indexOf returns 5 and
                            // the new playlist's cursor is set there; the cursor moves only when
                            // isValidIndex accepts the result.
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
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    /**
     * Codes 1, 2 and 4 name ringtone, notification sound and alarm sound; 3 and every other value
     * throw IllegalArgumentException.
     */
    private String getSoundTypeName(int i) {
        switch (i) {
            default:
                throw new IllegalArgumentException("Invalid type: " + i);

            case 1:
                return getString(R.string.ringtone);

            case 2:
                return getString(R.string.notification_sound);

            case 4:
                return getString(R.string.alarm_sound);
        }
    }

    /**
     * statusText is updated even when the view cannot be found, so the receivers and the saved
     * bundle still see the latest title.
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
        if (progressTimer != null && timeCurrentView != null) {
            progressTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The only place seekBar is looked up; the bar and the label are zeroed together.
     */
    void resetSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setElapsedText("0:00");
    }

    /**
     * Paired with stopBlinking, which stops the same ticker and makes the label visible again.
     */
    void startBlinking() {
        if (progressTimer != null)
            progressTimer.start();
    }

    /**
     * Builds an empty playlist with the stored playlist mode and repeat OFF, puts it in the
     * manager's static slot and asks the manager to fill it from the four track resource arrays
     * and save the result to the JSON file. The spinner stays until the receiver handles
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status, and that receiver replaces repeat OFF with
     * the saved repeat mode. If the builder returns null, a toast is shown and the current
     * playlist is redisplayed.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57085.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio57085_PlaylistManager.class);
        PlaylistMode expandmode = getPlaylistMode();
        Playlist expandingplaylist = (new PlaylistBuilder(this)).setPath("Radio57085/radio_playlist_339857_315366_57085").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(expandmode).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (expandingplaylist != null) {
            // The slot has to hold the playlist before startService, because the request itself
            // carries only resource ids, the file name and the save flag.
            Radio57085_PlaylistManager.setCurrentPlaylist(expandingplaylist);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILES_RES_ID", R.array.Radio57085_track_files);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio57085_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio57085_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio57085_track_types);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57085_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Sources in order: the saved PLAYLIST_MODE, then the activity's playlist, then the service,
     * then SEQUENTIAL. Example: nothing saved, no playlist and no service gives SEQUENTIAL.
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
     * Stores the first visible row and its top offset so updateListAdapter can restore the scroll;
     * a row scrolled 30 pixels above the top gives listTop -30. With a playlist, the player state
     * name and current index are stored too. These go to the activity's own preferences, not the
     * shared AudioActivity file.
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
     * Gate for most receiver updates and for routing previous and next to the service; false
     * whenever the service or the playlist is missing.
     */
    final boolean isPlayingThisPlaylist()
    {
        boolean playingThis = false;
        if(audioService != null && playlist != null)
            playingThis = playlist.isSamePlaylist(audioService.getPlaylist());
        return playingThis;
    }

    /**
     * A missing TelephonyManager counts as having telephony. PHONE_TYPE_NONE means no radio.
     */
    private boolean hasTelephony()
    {
        TelephonyManager telephonymanager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        boolean telephony = false;
        if(telephonymanager == null)
            telephony = true;
        else
        if(telephonymanager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
            telephony = true;
        return telephony;
    }

    /**
     * With an active service the text is its now-playing text wrapped in listening_to, unless that
     * text is empty or the no-track message, followed by the item's URI after a space when the
     * item shows it. Without an active service, the playlist's current item goes through
     * getNowPlayingText. Empty text falls back to listening_to with the app title. Example:
     * no-track text and an item showing URI u give just u.
     */
    private Intent buildShareIntent()
    {
        String text = "";
        if(audioService != null && audioService.isActive())
        {
            String nowPlaying = audioService.getNowPlayingText();
            if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
                text = getString(R.string.listening_to, new Object[] {
                    nowPlaying
                });
            AudioItem audioitem = audioService.getCurrentItem();
            if(audioitem != null && audioitem.showsUri())
            {
                nowPlaying = text;
                if(text.length() > 0)
                    nowPlaying = text + " ";
                text = nowPlaying + audioitem.getUri();
            }
        } else
        if(playlist != null && playlist.getCurrentIndex() != -1)
            text = getNowPlayingText(playlist.getCurrentItem());
        String shareText = text;
        if(text.length() == 0)
            shareText = getString(R.string.listening_to, new Object[] {
                MenuHelper.getTitle(this, colorScheme)
            });
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * With the refresh item present the spinner is set at once; otherwise the request is kept in
     * refreshInProgress for onCreateOptionsMenu to apply.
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
     * Also drops a spinner request still waiting for the menu.
     */
    final void hideRefreshProgress()
    {
        if(refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        refreshInProgress = false;
    }

    /**
     * Does nothing unless the service is on this playlist. An active service sets the title only
     * while trackTitleView is unset, as after playTrack or onStop, and shows the position, with -1
     * shown as 0:00; an inactive one resets the label. The delayed progressUpdater is queued only
     * while playing and after the time view has been found.
     */
    final void refreshNowPlaying()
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
                if(audioService.isPlaying() && timeCurrentView != null)
                    timeCurrentView.postDelayed(progressUpdater, 1000L);
            } else
            {
                setElapsedText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist goes into the manager's static slot before the SAVE request starts, because the
     * intent carries only the file name.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57085.PlaylistManager.action.SAVE", null, this, Radio57085_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57085_playlist.json");
        Radio57085_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int i, int j, Intent intent)
    {
        super.onActivityResult(i, j, intent);
    }

    @Override
    public void onBackPressed()
    {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the playlist to the service and starts it at the playlist's current index, or 0
     * without a playlist, with PLAYER_TYPE 3. Pause and stop are plain service actions. Previous
     * and next go to the service when it is on this playlist; otherwise they only move this
     * playlist's cursor and redraw the list without starting playback.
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
                // isPlayingThisPlaylist being true means audioService is not null here.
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
                // Any mode other than SEQUENTIAL, including SHUFFLE, switches to SEQUENTIAL.
                if(getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                else
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
            } else
            if(id == R.id.indicator_repeat_box)
            {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the stored
                // value rather than the playlist's own setting; nothing stored counts as OFF.
                RepeatMode repeatmode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * The item id is the adapter position stored by onCreateContextMenu, so listOffset is added to
     * get the playlist index. An id of -1 goes straight to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuitem)
    {
        int itemId = menuitem.getItemId();
        boolean handled;
        if(itemId != -1)
        {
            int index = listOffset + itemId;
            switch(menuitem.getGroupId())
            {
            // Each sound entry rechecks the same handled that decided whether it was added. Group 3
            // maps to sound type 4.
            case 1:
                if(ringtoneEnabled)
                    setItemAsSound(index, 1);
                break;

            case 2:
                if(notificationSoundEnabled)
                    setItemAsSound(index, 2);
                break;

            case 3:
                if(alarmSoundEnabled)
                    setItemAsSound(index, 4);
                break;

            case 4:
                if(shareEnabled)
                {
                    Intent intent;
                    if(playlist != null)
                    {
                        AudioItem audioitem = playlist.getItem(index);
                        if(audioitem != null)
                        {
                            String s = getNowPlayingText(audioitem);
                            // getNowPlayingText gives "" when the item has no title or URI, and
                            // then the fallback title applies.
                            String text = s.length() == 0
                                    ? getString(R.string.listening_to, new Object[] {
                                        MenuHelper.getTitle(this, colorScheme)
                                    }) : s;
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                    } else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        intent = null;
                    }
                    if(intent != null)
                        startActivity(intent);
                }
                break;

            // pendingTrack must be set before showDialog(3), because onPrepareDialog reads it to
            // choose and start the loader.
            case 6:
                if(playlist != null)
                {
                    AudioItem audioitem = playlist.getItem(index);
                    if(audioitem != null)
                    {
                        audioitem.getSource().isLiveStream();
                        pendingTrack = audioitem;
                        showDialog(3);
                    }
                }
                break;

            // Live streams and items that are not downloadable are skipped. With the cache service
            // connected the download is requested directly; otherwise an intent starts the cache
            // service with the URI. The autoplay argument and AUTOPLAY extra are true here and
            // false for group 12.
            case 11:
                if(playlist != null)
                {
                    AudioItem audioitem = playlist.getItem(index);
                    if(audioitem != null && audioitem.isDownloadable() && !audioitem.getSource().isLiveStream())
                    {
                        if(audioCacheService != null)
                        {
                            audioCacheService.download(audioitem.getUri(), false, true);
                            break;
                        }
                        Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", audioitem.getUri());
                        intent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", true);
                        startService(intent);
                    }
                }
                break;

            // Same as group 11 but without autoplay.
            case 12:
                if(playlist != null)
                {
                    AudioItem audioitem = playlist.getItem(index);
                    if(audioitem != null && audioitem.isDownloadable() && !audioitem.getSource().isLiveStream())
                    {
                        if(audioCacheService != null)
                        {
                            audioCacheService.download(audioitem.getUri(), false, false);
                            break;
                        }
                        Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", audioitem.getUri());
                        intent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                }
                break;

            // Cancelling needs a connected cache service; without one nothing is sent.
            case 13:
                if(playlist != null && audioCacheService != null)
                {
                    AudioItem audioitem = playlist.getItem(index);
                    if(audioitem != null)
                        audioCacheService.cancelDownload(audioitem.getUri());
                }
                break;

            // Groups 14 and 15 both play the chosen row.
            case 14:
                playTrack(index);
                break;

            case 15:
                playTrack(index);
                break;

            // Pause and stop act only when the service is on this playlist and the chosen row is
            // its current track; other rows are ignored.
            case 16:
                if(audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                {
                    audioService.syncPlaylist();
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case 17:
                if(audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                {
                    audioService.syncPlaylist();
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            // Resets the stored progress for the row to 0, releasing the player first when the row
            // is the service's current track. Example: no cache service and a row that is not
            // current give changed false, so the list is not redrawn.
            case 18:
                if(audioService != null && playlist != null)
                {
                    boolean changed;
                    if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                    {
                        audioService.syncPlaylist();
                        audioService.setAutoResume(false);
                        audioService.releasePlayer();
                        if(audioCacheService != null)
                            audioCacheService.setProgress(playlist.getUriAt(index), 0);
                        changed = true;
                    } else
                    if(audioCacheService != null)
                    {
                        audioCacheService.setProgress(playlist.getUriAt(index), 0);
                        changed = true;
                    } else
                    {
                        changed = false;
                    }
                    if(changed)
                    {
                        BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                        if(baseadapter != null)
                            baseadapter.notifyDataSetChanged();
                    }
                }
                break;

            // Deletes directly through a connected cache service, otherwise through a DELETE
            // intent carrying the URI.
            case 19:
                if(playlist != null)
                {
                    AudioItem audioitem = playlist.getItem(index);
                    if(audioitem != null)
                    {
                        if(audioCacheService != null)
                        {
                            audioCacheService.deleteCachedFile(audioitem.getUri());
                            break;
                        }
                        Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", audioitem.getUri());
                        startService(intent);
                    }
                }
                break;

            // Unknown groups go to the superclass before handled is set, so they do not report as
            // handled.
            default:
                return super.onContextItemSelected(menuitem);
            }
            // Every listed group reports handled, even when its checks stopped it from doing
            // anything.
            handled = true;
        } else
        {
            handled = super.onContextItemSelected(menuitem);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        // The controls stub is replaced by the radio controls layout; passing -1 (View.NO_ID) to
        // setInflatedId lets the inflated view keep its own id.
        ViewStub viewstub = (ViewStub)findViewById(R.id.music_controls);
        if(viewstub != null)
        {
            viewstub.setLayoutResource(R.layout.radio_controls);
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
        // These lookups fill the same cached fields that updatePlayPauseButtons also fills on
        // demand.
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
        if(colorScheme == -1)
            colorScheme = MenuHelper.getThemeId(this);
        ActionBar actionbar = getSupportActionBar();
        if(actionbar != null)
        {
            MenuHelper.setupActionBar(actionbar, false, adHelper.get(this, "list"));
            MenuHelper.applyTheme(this, actionbar, colorScheme);
        }
        ListView listview = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listview);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if(backgroundImage != null)
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio57085_background_image);
        View frosting = findViewById(R.id.background_frosting);
        if(frosting != null)
            frosting.setBackgroundColor(0x7f333333);
        boolean trackInfoRequested;
        // Restores what onSaveInstanceState wrote; trackInfoRequested is true when a track-info
        // request or dialog was open, which makes the load below pass a maximum age of 0.
        if(bundle != null)
        {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            pendingTrack = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            trackInfoRequested = pendingTrack != null || showingTrackInfo;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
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
        restoringPlaylist = false;
        // While the manager is loading or expanding, no new request is sent and its broadcast will
        // bring the playlist. playlistExpandable is recomputed here only on a fresh start, since
        // recreation restored it from the bundle.
        if(Radio57085_PlaylistManager.isLoadingOrExpanding(this))
        {
            if(bundle == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio57085_track_types, R.array.Radio57085_track_files);
                needRefreshAction = playlistExpandable;
            }
            if(Radio57085_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        } else
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio57085_track_types, R.array.Radio57085_track_files);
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
                // A playlist that is not expandable is built at once from the four resource arrays
                // with the stored playlist mode and repeat OFF, then shown.
                playlist = (new PlaylistBuilder(this)).setPath("Radio57085/radio_playlist_339857_315366_57085").setTracks(this, R.array.Radio57085_track_files, R.array.Radio57085_track_titles, R.array.Radio57085_track_descriptions, R.array.Radio57085_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                updateListAdapter(listview);
            }
        }
        // The hardware volume keys adjust media volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        ActivityHook.attach(this);
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if(display != null)
            displayRotation = display.getRotation();
    }

    /**
     * Entries use the adapter position as item id, and onContextItemSelected adds listOffset to
     * it. Rows outside the playlist get no entries. A row without an item gets the generic header
     * and no track-info entry, and the ringtone entry also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)contextmenuinfo;
        int i = menuInfo.position + listOffset;
        if(playlist != null && playlist.isValidIndex(i))
        {
            AudioItem audioitem = playlist.getItem(i);
            if(audioitem != null)
            {
                contextmenu.setHeaderTitle(audioitem.getTitle());
                contextmenu.add(6, menuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else
            {
                contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if(ringtoneEnabled && hasTelephony())
                contextmenu.add(1, menuInfo.position, 0, R.string.audio_context_menu_ringtone);
            if(notificationSoundEnabled)
                contextmenu.add(2, menuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            if(alarmSoundEnabled)
                contextmenu.add(3, menuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            if(shareEnabled)
                contextmenu.add(4, menuInfo.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Managed dialogs are created once per id and refilled by onPrepareDialog each time they are
     * shown. Dialog 2 keeps its inflated view in trackInfoView and hands its OK button and cancel
     * to the ResetFlag listeners; dialog 3 is an indeterminate progress dialog whose cancel goes
     * to CancelTaskOnCancelListener.
     */
    @Override
    protected Dialog onCreateDialog(int i)
    {
        Dialog dialog;
        switch(i)
        {
        case 0:
            dialog = DialogFactory.create(this);
            break;

        case 2:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener(this)).setOnCancelListener(new ResetFlagOnCancelListener(this)).create();
            break;

        case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelTaskOnCancelListener(this));
            break;

        default:
            dialog = super.onCreateDialog(i);
            break;
        }
        return dialog;
    }

    /**
     * Share is handled after the radio menu is inflated and refresh after the default menu is
     * inflated. refreshMenuItem, which showRefreshProgress checks, is set or cleared here, and a
     * spinner requested earlier is applied now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if(shareActionEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null)
            {
                ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(buildShareIntent());
            }
        } else
        {
            menu.removeItem(R.id.share);
        }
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

    /**
     * Cancels the track-info loader and drops the service, the pending item and the background
     * drawables; unbinding and receivers are handled in onStop.
     */
    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if(trackInfoLoader != null)
        {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        pendingTrack = null;
        audioService = null;
        if(backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listview, View view, int i, long l)
    {
        // A tap plays the tapped row; a negative playlist position is ignored.
        int position = i + listOffset;
        if(position >= 0)
            playTrack(position);
        super.onListItemClick(listview, view, i, l);
    }

    /**
     * The shuffle items apply the mode but leave handled false, so MenuHelper and then the
     * superclass still see them; the repeat items also leave it false when there is no playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        boolean handled;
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
            // Saving the scroll first lets updateListAdapter restore it when the expanded playlist
            // arrives.
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;

        case R.id.share:
            startActivity(buildShareIntent());
            handled = true;
            break;

        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            handled = false;
            break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            handled = false;
            break;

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
            if(playlist != null)
            {
                AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;

        default:
            handled = false;
            break;
        }
        // Short-circuits: MenuHelper is asked only when unhandled, and the superclass only when
        // MenuHelper also declines.
        return handled || MenuHelper.handleOptionsItem(this, menuitem) || super.onOptionsItemSelected(menuitem);
    }

    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);
        super.onPause();
        // Saves scroll, player state and current index each time the activity leaves the
        // foreground.
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Dialog 2: each optional field's heading, divider and text are all VISIBLE when the value
     * is non-empty and all GONE otherwise. Dialog 3: starts the loader that fits the track
     * type.
     */
    @Override
    protected void onPrepareDialog(int i, Dialog dialog)
    {
        super.onPrepareDialog(i, dialog);
        if(i == 2)
        {
            // Nothing is filled unless the dialog is flagged as showing and its view exists.
            if(showingTrackInfo && trackInfoView != null)
            {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if(titleText != null)
                {
                    if(trackInfoTitle != null && trackInfoTitle.length() > 0)
                        titleText.setText(trackInfoTitle);
                    else
                        titleText.setText(getString(R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if(trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if(artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if(artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if(artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if(artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if(artistText != null)
                        artistText.setVisibility(View.GONE);
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if(albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if(albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if(albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if(albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if(albumText != null)
                        albumText.setVisibility(View.GONE);
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if(trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if(yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if(yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if(yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if(yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if(yearText != null)
                        yearText.setVisibility(View.GONE);
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if(shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if(shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if(shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if(shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if(shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if(trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if(descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if(descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if(descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if(scrollView != null)
                            scrollView.post(new ScrollToRunnable(this, scrollView));
                    }
                } else
                {
                    if(descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if(descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if(descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
        } else
        if(i == 3)
        {
            // A live stream goes to ArtTask with its URI, an asset to MetadataTask with an opened
            // asset descriptor, and any other item to FileTrackInfoTask with its URI; each task is
            // kept in trackInfoLoader so onDestroy can cancel it. A null pendingTrack posts
            // TrackInfoErrorRunnable instead.
            AudioItem item = pendingTrack;
            if(item != null)
            {
                if(item.getSource().isLiveStream())
                {
                    pendingTrack = item;
                    StreamTrackInfoCallback streamCallback = new StreamTrackInfoCallback(this, item);
                    ArtTask artTask = new ArtTask(streamCallback);
                    trackInfoLoader = artTask;
                    artTask.execute(new String[] {
                        item.getUri()
                    });
                } else
                {
                    pendingTrack = item;
                    TrackInfoDialogCallback callback = new TrackInfoDialogCallback(this, item);
                    if(item.isAsset())
                    {
                        MetadataTask metadataTask = new MetadataTask(callback);
                        trackInfoLoader = metadataTask;
                        try
                        {
                            String uri = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Example: folder "radio" and URI "a.mp3" give the asset path
                            // "radio/a.mp3"; a null or empty folder uses the URI alone.
                            String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            metadataTask.execute(new AssetFileDescriptor[] {
                                getAssets().openFd(path)
                            });
                        }
                        catch(IOException ioexception)
                        {
                            // An asset that cannot be opened clears the request and posts
                            // TrackInfoDialogRunnable for the item instead of running a task.
                            ioexception.printStackTrace();
                            trackInfoLoader = null;
                            pendingTrack = null;
                            if(mainHandler != null)
                                mainHandler.post(new TrackInfoDialogRunnable(this, item));
                        }
                    } else
                    {
                        FileTrackInfoTask fileTask = new FileTrackInfoTask(callback);
                        trackInfoLoader = fileTask;
                        fileTask.execute(new String[] {
                            item.getUri()
                        });
                    }
                }
            } else
            if(mainHandler != null)
                mainHandler.post(new TrackInfoErrorRunnable(this));
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only for expandable playlists: an EXPANDED status starts a fresh expansion and a SAVED
     * status reloads the file with the 86400000 ms maximum age; any other status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if(playlistExpandable)
        {
            ActivityTracker.onRestart();
            PlaylistStatus playliststatus = Radio57085_PlaylistManager.readStatus(this);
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
        // Kept until onResume, which applies it to the list once and clears it.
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
    public Object onRetainNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Keys match those read in onCreate. TrackInfoScrollY is written only while dialog 2 is
     * showing and its scroll view exists.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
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
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Each receiver is created and registered only while its field is null, and onStop unregisters
     * and nulls them, so each start registers each receiver once. PLAYER_TYPE 3 matches the play
     * button's intent.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityTracker.onStart(this);
        MenuHelper.updateActionBar(getSupportActionBar(), colorScheme);
        playbackMode = PodcastPreferences.getPlayMode(this);
        // Binds with BIND_AUTO_CREATE. bindingPending blocks a second bind until onStop
        // clears both flags.
        if(!serviceBound && !bindingPending)
        {
            bindingPending = true;
            Intent intent = new Intent("com.mivorio.dev315366.app339857.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        if(audioServiceReceiver == null)
        {
            IntentFilter intentfilter = new IntentFilter("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED");
            intentfilter.addAction("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter.addAction("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED");
            intentfilter.addAction("com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED");
            intentfilter.addAction("com.mivorio.dev315366.app339857.broadcast.ERROR");
            intentfilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio57085$AudioServiceReceiver(this);
            if(audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, intentfilter);
        }
        if(setRingtoneReceiver == null)
        {
            IntentFilter intentfilter = new IntentFilter("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET");
            intentfilter.addAction("com.mivorio.dev315366.app339857.SetRingtoneService.ERROR");
            intentfilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio57085$SetRingtoneReceiver(this);
            if(setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, intentfilter);
        }
        if(playlistManagerReceiver == null)
        {
            IntentFilter intentfilter = new IntentFilter("com.mivorio.dev315366.app339857.Radio57085.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentfilter.addAction("com.mivorio.dev315366.app339857.Radio57085.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentfilter.addAction("com.mivorio.dev315366.app339857.Radio57085.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter.addAction("com.mivorio.dev315366.app339857.Radio57085.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentfilter.addAction("com.mivorio.dev315366.app339857.Radio57085.PlaylistManager.broadcast.ERROR");
            intentfilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio57085$PlaylistManagerReceiver(this);
            if(playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, intentfilter);
        }
        // Brings the display up to date with the service's playback; it does nothing while
        // audioService is null.
        refreshNowPlaying();
    }

    /**
     * Saves the playlist unless the manager is already saving or expanding it, and unbinds
     * whenever a bind was requested, even one still pending.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if(playlistExpandable && !Radio57085_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if(trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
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
        // Dropping these lookups makes the next refreshNowPlaying set the title again and forces
        // resetSeekBar to find the seek bar anew.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService service = audioService;
    }

}
