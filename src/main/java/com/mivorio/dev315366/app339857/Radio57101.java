/*
 * Shows a radio playlist as a list with play, pause and stop controls, tied to a bound audio
 * service, a cache service and a playlist-manager service. onCreate either builds the playlist
 * from resource arrays or, when it is expandable, asks the manager to load a saved copy that a
 * receiver later installs. onStart binds the audio service and registers three receivers that feed
 * playback, ringtone and playlist events back through the static helpers below; onStop undoes
 * this. Playlist and repeat modes are stored in shared preferences and applied to both the list
 * playlist and the service's playlist.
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

public class Radio57101 extends SherlockListActivity implements View.OnClickListener {
    private static boolean firstRun = true;
    /**
     * Shared across instances; onCreate asks it for the list setting passed to the action bar
     * setup.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    private Radio57101$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio57101CacheSyncTask backgroundTask;

    /**
     * Content of the track-info dialog (id 2): inflated in onCreateDialog, filled in
     * onPrepareDialog and read in onSaveInstanceState for its scroll offset.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track-info dialog, restored from the bundle in onCreate and written
     * back in onSaveInstanceState.
     */
    int trackInfoScrollY;
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Item whose track info is being fetched for dialog 3; it is saved in the bundle so a
     * recreated activity knows a fetch was running, and cleared in onDestroy or when the asset
     * cannot be opened.
     */
    AudioItem pendingTrack;
    /**
     * The running info task, kept so onDestroy can cancel it.
     */
    TrackInfoTask trackInfoTask;

    /**
     * True when the playlist is expanded by the playlist manager rather than built here; it
     * decides whether onStop saves the playlist and whether onRestart reloads it.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next refreshList with a bound service starts track 0 if the service is stopped
     * or busy with another playlist, and then clears itself.
     */
    boolean restorePending;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean isConfigChange;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
     * and cleared.
     */
    private Parcelable listState;

    /**
     * Refresh action from the options menu; null until the menu is built and whenever the menu
     * drops the refresh item.
     */
    private MenuItem refreshItem;
    /**
     * Records that the refresh indicator was requested before refreshItem existed, so
     * onCreateOptionsMenu can show it later.
     */
    private boolean showProgress;
    /**
     * Keeps the refresh item in the options menu; it is set for expandable playlists and saved in
     * the bundle.
     */
    private boolean needRefreshAction;

    boolean showingTrackInfo;
    /**
     * Added to adapter positions to get playlist indexes in clicks and context menus; it is only
     * read in this class, so it stays at its default of 0.
     */
    private int positionOffset;

    /**
     * Playlist shown in the list; it may be a different object from the service's playlist, which
     * is why isPlayingThisPlaylist compares them with isSamePlaylist.
     */
    Playlist playlist;
    PendingTask pendingRequest;

    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Last text passed to setTitleText; it is saved in the bundle and compared with the no-track
     * string by the receivers.
     */
    String statusText;

    AudioService audioService;
    private Radio57101$AudioServiceReceiver audioReceiver;
    boolean cacheBound;
    AudioCacheService audioCacheService;
    private Radio57101$SetRingtoneReceiver ringtoneReceiver;

    /**
     * -1 until onCreate asks MenuHelper for the theme id.
     */
    int theme = -1;
    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private PlaybackSource sourceType = PlaybackSource.STREAM;
    /**
     * A single Toast reused by showToast; each message replaces its text.
     */
    private Toast toast = null;
    /**
     * audioServiceBound is cleared in onStop; bindRequested marks a bindService call already made,
     * so onStart and playTrack do not bind again before onStop unbinds and clears both.
     */
    boolean audioServiceBound = false;
    private boolean bindRequested = false;

    /**
     * These flags gate the context-menu entries and their handlers; as shown, only shareEnabled
     * starts true.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean showShareItem = false;
    boolean trackInfoEnabled = false;

    /**
     * Created with the activity, so posts from onPrepareDialog run on the thread that created it.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;

    /**
     * Both connections receive this activity; onStart and playTrack bind the audio service through
     * audioConnection.
     */
    private ServiceConnection audioConnection = new AltRadioServiceConnection(this);
    private ServiceConnection cacheConnection = new AltCacheServiceConnection(this);
    /**
     * Drives the blinking of the elapsed-time text while paused; startTimeBlink and stopTimeBlink
     * start and stop it.
     */
    ProgressTicker progressTimer = new ProgressTicker(new AltVisibilityBlinkTask(this));
    /**
     * Posted with a one-second delay by updateNowPlaying while the service is playing.
     */
    Runnable positionUpdater = new AltProgressUpdateTask(this);

    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Builds the title followed by album, artist and the getYear value in parentheses, joined by
     * commas, plus the URI when the item shows it; with no title the bare URI is used. For title
     * T, album A and no artist or year the text is "T (A)". The result is wrapped in the
     * listening_to string.
     */
    private String getListeningText(AudioItem item) {
        String text = "";
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String shoutcast = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasShoutcast = shoutcast != null && shoutcast.length() > 0;
                if (hasAlbum || hasArtist || hasShoutcast) {
                    text += " (";
                    if (hasAlbum) {
                        text += album;
                        if (hasArtist) {
                            text += ", " + artist;
                        }
                        if (hasShoutcast) {
                            text += ", " + shoutcast;
                        }
                    } else if (hasArtist) {
                        text += artist;
                        if (hasShoutcast) {
                            text += ", " + shoutcast;
                        }
                    } else if (hasShoutcast) {
                        text += shoutcast;
                    }
                    text += ")";
                }
                // Only items with a title get the URI appended here; an item with no title uses
                // the URI as its whole text in the else branch.
                if (item.showsUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            } else {
                text = item.getUri();
                if (text == null || text.length() <= 0) {
                    text = "";
                } else {
					text = item.getUri();
                }
            }
        }
        // Empty text returns "" rather than a bare listening_to message, which callers test with
        // length() == 0 to pick their own fallback.
        return text.length() == 0 ? "" : getString(R.string.listening_to, text);
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index gives an
     * item, the item is not a live stream and, for ringtones, the device has telephony; the first
     * failed check shows a long toast. Otherwise SetRingtoneService gets the item, the playlist
     * folder and the type, and its result returns as a broadcast to the ringtone receiver.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            Playlist playlist = this.playlist;
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG);
                        toast.show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                        toast.show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
						intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Sends the manager's LOAD action for the JSON file with boltsMaxAge as the maximum age in
     * milliseconds; onCreate passes 0 when track info is being restored and onRestart a day. The
     * outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long boltsMaxAge) {
        Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57101.PlaylistManager.action.LOAD", null, this, Radio57101_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57101_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.MAX_AGE_MILLISECS", boltsMaxAge);
        startService(intent);
    }

    /**
     * Creates the adapter on first use and otherwise swaps the current playlist into it, then
     * restores the list position that savePlaylistState stored. A null listView does nothing.
     */
    private void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio57101);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            final SharedPreferences state = getPreferences(MODE_PRIVATE);
            if (state != null) {
                // Defaults of 0 put the first row at the top when nothing was saved.
                int index = state.getInt("listIndex", 0);
                int top = state.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // A pending restore starts track 0 when the service is stopped, or is active with
            // another playlist, and is consumed only once a service is bound.
            if (this.restorePending && this.playlist != null && this.audioService != null) {
				boolean isWorkingPlaylist = this.playlist.isSamePlaylist(audioService.getPlaylist());
                if (this.audioService.isStopped()
                        || (this.audioService.isActive() && !isWorkingPlaylist)) {
                    playTrack(0);
                }
                this.restorePending = false;
            }
        }
    }

    /**
     * Static entry point the receivers use to reach refreshList.
     */
    static void refreshListView(Radio57101 radio, ListView listView) {
        radio.refreshList(listView);
    }

    /**
     * Sets the mode on both the list playlist and the service's playlist, so they agree even when
     * they are separate objects, then stores it under PLAYLIST_MODE, which getPlaylistMode reads
     * first.
     */
    private void setPlaylistMode(PlaylistMode newMode, String msg) {
        if (this.playlist != null) {
			this.playlist.setPlaylistMode(newMode);
        }
		Playlist audioServicePlaylist = null;
		if (this.audioService != null) {
			audioServicePlaylist = this.audioService.getPlaylist();
        }
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlaylistMode(newMode);
        }
        SharedPreferences state = this.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newMode.name());
                // commit writes synchronously, so a getPlaylistMode call right after sees the new
                // mode.
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Same pattern for repeat: the service, the list playlist, then REPEAT_MODE in preferences,
     * which savedRepeatMode and the repeat toggle in onClick read back.
     */
    private void setRepeatMode(RepeatMode newMode, String msg) {
        if (this.audioService != null) {
			this.audioService.setRepeatMode(newMode);
        }
        if (this.playlist != null) {
			this.playlist.setRepeatMode(newMode);
        }
        SharedPreferences state = this.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Empty or null messages show nothing, so setPlaylistMode and setRepeatMode can pass null from
     * the options menu.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(msg);
                this.toast.show();
            }
        }
    }

    /**
     * Shows exactly one of the two buttons: pause only when isPlaying is true and this list holds
     * the service's playlist, play in every other case. Each button is looked up once and cached.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPauseButton = false;
        if (isPlaying && this.isPlayingThisPlaylist()) {
            showPauseButton = true;
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPauseButton) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPauseButton) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns false; every call shown discards the result.
     */
    static boolean access$3000() {
        return false;
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * cache path the service gives for that URI.
     */
    static boolean hasCachedCopy(Radio57101 radio, String uri) {
        return radio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(radio.audioCacheService.getPath(uri)).exists();
    }

    /**
     * Marks the position as current, hands the playlist to the service, turns auto-resume off and
     * sends the service's play action with the track index. The item comes from the list adapter,
     * so refreshList must have set it.
     */
    private void playTrack(int position) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
        if (audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.syncPlaylist();
			this.audioService.setAutoResume(false);
			Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", position);
			startService(intent);
            // Clearing the cached view makes updateNowPlaying, which sets the title only while
            // that view is null, write the new title; setTitleText then finds the view again.
            this.trackTitleView = null;
            // Before the first bind the same play intent is used to bind; once bound, the screen
            // is refreshed directly.
            if (!this.audioServiceBound) {
                this.bindRequested = true;
                bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    // Hands the list's playlist to the service, keeping the service's current track when it is the same playlist.
    static void syncPlaylist(Radio57101 main, Playlist listPlaylist) {
        Playlist playlist = null;
        // Nothing happens without a bound service or a list playlist.
        if (main.audioService != null) {
            if (listPlaylist != null) {
				playlist = main.audioService.getPlaylist();
                if (playlist != null) {
					// When the service holds a different object: if it is the same playlist, the
					// list copy adopts the service's current track; if it is another playlist the
					// method returns and leaves the service alone.
					if (!playlist.matches((Object) main.playlist)) {
						if (playlist.isSamePlaylist(listPlaylist)) {
							int index = playlist.getCurrentIndex();
							// The service playlist's index is kept only if it points at the item
							// the service is playing; otherwise the item is searched in the list
							// playlist, first by equality, then by URI, and -1 means not found or
							// no current item.
							if (index == -1 || !AudioItem.isSameItem(playlist.getItem(index), main.audioService.getCurrentItem())) {
								AudioItem item = main.audioService.getCurrentItem();
								if (item != null) {
									index = listPlaylist.indexOf(item);
                                    if (index == -1) {
                                        index = listPlaylist.indexOfUri(item.getUri());
                                    }
								} else {
									index = -1;
								}
							}
							// An index of -1 or out of range leaves the list's current index as it
							// was.
							if (listPlaylist.isValidIndex(index)) {
								listPlaylist.setCurrentIndex(index);
							}
						} else {
							return;
						}
					}
					// The playback state is copied only when the service already had a playlist.
					listPlaylist.setPlaybackState(main.audioService.getState());
				}
				// Reached when the service had no playlist, the same object, or the same playlist
				// under another object; the list playlist then becomes the service's.
				main.audioService.setPlaylist(listPlaylist);
				main.audioService.syncPlaylist();
			}
        }
    }

    /**
     * Static entry point the receivers use for the play and pause buttons.
     */
    static void showPlayOrPause(Radio57101 radio, boolean isPlaying) {
        radio.updatePlayPauseButtons(isPlaying);
    }

    private void setTimeText(String s) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(s);
        }
    }

    static boolean access$3700() {
        return true;
    }

    /**
     * Throws IllegalArgumentException for any type other than ringtone, notification or alarm;
     * setAsRingtone is called only with these three.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch(ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE: {
                return getString(R.string.ringtone);
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                return getString(R.string.notification_sound);
            }
            case RingtoneManager.TYPE_ALARM: {
                return getString(R.string.alarm_sound);
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        }
    }

    /**
     * statusText is updated even when no title view exists, so the bundle and the receivers still
     * see the latest title.
     */
    private void setTitleText(String s) {
        this.statusText = s;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(s);
        }
    }

    static boolean access$4000() {
        return true;
    }

    /**
     * Each clear helper here and below resets one field and returns the value it stored: null, 0
     * or false.
     */
    static AudioItem clearPendingTrack(Radio57101 radio) {
        radio.pendingTrack = null;
        return null;
    }

    static boolean autoResume() {
        return false;
    }

    static int resetTrackInfoScroll(Radio57101 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Reads REPEAT_MODE, defaulting to OFF; a stored name that is no RepeatMode makes valueOf
     * throw.
     */
    static RepeatMode savedRepeatMode(Radio57101 radio) {
        return RepeatMode.valueOf(radio.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    static TrackInfoTask clearTrackInfoTask(Radio57101 radio) {
        radio.trackInfoTask = null;
        return null;
    }

    /**
     * Builds a playlist with the path, the saved playlist mode, repeat OFF and this class as
     * owner, publishes it as the manager's current playlist, and sends EXPAND with the four
     * resource arrays and the JSON file name; SAVE_AFTER_EXPANDING is set to true. The manager
     * answers with PLAYLIST_EXPANDED or an ERROR status, both handled by the playlist receiver.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57101.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio57101_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setPath("Radio57101/radio_playlist_339857_315366_57101")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(this.getClass().getName())
                .build();
        if (newPlaylist != null) {
            Radio57101_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILES_RES_ID", R.array.Radio57101_track_files);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio57101_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio57101_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio57101_track_types);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57101_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshIndicator();
        } else {
            Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
            toast.show();
            refreshList(getListView());
        }
    }

    /**
     * Priority is the saved PLAYLIST_MODE, then the list playlist's mode, then the service's, then
     * SEQUENTIAL. A saved name that is no PlaylistMode makes valueOf throw.
     */
    final PlaylistMode getPlaylistMode() {
        String savedMode = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                mode = this.audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its top edge so refreshList can pass both to
     * setSelectionFromTop; a row 5 scrolled 20 pixels above the list top saves 5 and -20. The
     * playlist's player state and current index are stored with them.
     */
    private void savePlaylistState() {
        int index = getListView().getFirstVisiblePosition();
        int top = 0;
        View child = getListView().getChildAt(0);
        if (child != null) {
            top = child.getTop();
        }
        SharedPreferences state = getPreferences(MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    static void showTrackTitle(Radio57101 radio, String s) {
        radio.setTitleText(s);
    }

    static void showElapsedTime(Radio57101 radio, String s) {
        radio.setTimeText(s);
    }

    /**
     * False when either side is null; otherwise isSamePlaylist decides, so two distinct objects
     * can still count as the same playlist.
     */
    final boolean isPlayingThisPlaylist() {
        AudioService service = this.audioService;
        Playlist playlist = this.playlist;
        return service != null && playlist != null && playlist.isSamePlaylist(service.getPlaylist());
    }

    /**
     * Acts only when both the timer and the time view exist; the view is made visible because the
     * blink may have left it hidden.
     */
    static void stopTimeBlink(Radio57101 radio) {
        if (radio.progressTimer != null && radio.timeCurrentView != null) {
            radio.progressTimer.stop();
            radio.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Assumes telephony when no TelephonyManager is returned; PHONE_TYPE_NONE means the device has
     * no phone radio.
     */
    private boolean hasTelephony() {
        boolean hasTelephony = true;
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {
            hasTelephony = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return hasTelephony;
    }

    /**
     * Uses the service's now-playing text, plus the URI when the item shows it, while the service
     * is active; otherwise the list playlist's current item through getListeningText; and finally
     * the app title from MenuHelper when the text is still empty.
     */
    private Intent buildShareIntent() {
        String shareMessage = "";
        if (this.audioService != null && this.audioService.isActive()) {
            String trackTitle = this.audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                shareMessage = getString(R.string.listening_to, trackTitle);
            }
			AudioItem item = this.audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (shareMessage.length() > 0) {
                    shareMessage += " ";
                }
                shareMessage += item.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            shareMessage = getListeningText(this.playlist.getCurrentItem());
        }
        if (shareMessage.length() == 0) {
            shareMessage = getString(R.string.listening_to, MenuHelper.getTitle(this, this.theme));
        }
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
        return intent;
    }

    /**
     * Before the menu exists only showProgress is set; onCreateOptionsMenu calls this again once
     * refreshItem is known, which then puts the progress layout into the action.
     */
    private void showRefreshIndicator()
    {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.showProgress = false;
        } else {
            this.showProgress = true;
        }
    }

    /**
     * Looks up the seek bar if it is not cached yet, sets it to 0 and the time text to 0:00.
     */
    static void resetProgress(Radio57101 radio) {
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setTimeText("0:00");
    }

    /**
     * showProgress is cleared as well, so a menu built later does not show the indicator again.
     */
    final void hideRefreshIndicator()
    {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(null);
        }
        this.showProgress = false;
    }

    /**
     * Acts only for the playlist the service is playing. An inactive service just shows 0:00; an
     * active one sets the title if no title view is cached, shows the position, and schedules
     * positionUpdater after 1000 ms while playing. The buttons follow isPlaying in both cases.
     */
    final void updateNowPlaying() {
        if (this.audioService != null && this.isPlayingThisPlaylist()) {
            if (this.audioService.isActive()) {
                if (this.trackTitleView == null) {
                    setTitleText(this.audioService.getNowPlayingText());
                }
                int duration = this.audioService.getPosition();
                // A position of -1 from the service is shown as 0:00.
                if (duration != -1) {
                    setTimeText(TimeFormatter.format(duration));
                } else {
                    setTimeText("0:00");
                }
                if (this.audioService.isPlaying()) {
                    if (this.timeCurrentView != null) {
                        this.timeCurrentView.postDelayed(positionUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * The current playlist is published to the manager before SAVE is sent, because the intent
     * carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57101.PlaylistManager.action.SAVE", null, this, Radio57101_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57101_playlist.json");
        Radio57101_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    /**
     * Static entry point the receivers use to start the blink while paused.
     */
    static void startTimeBlink(Radio57101 radio) {
        if (radio.progressTimer != null) {
            radio.progressTimer.start();
        }
    }

    static void playFirstTrack(Radio57101 radio) {
        radio.playTrack(0);
    }

    static boolean clearPendingRefresh(Radio57101 radio) {
        radio.restorePending = false;
        return false;
    }

    static PendingTask clearPendingTask(Radio57101 radio) {
        radio.pendingRequest = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes the control buttons and the shuffle and repeat indicators; a null view does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play pushes the list playlist to the service and starts it at the list's current
            // index, or 0 without a playlist.
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.syncPlaylist();
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // Previous and next go through the service only while it plays this playlist;
                // otherwise they move the list playlist's cursor and redraw the rows, and with no
                // playlist a toast is shown.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL is treated as shuffled, so this toggle always
                // switches between the two.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the
                // stored mode rather than the playlist's own.
                RepeatMode currentMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (currentMode) {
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
     * The item id carries the adapter position and the group id picks the action. Groups handled
     * here return true and all others go to the superclass. onCreateContextMenu adds only groups 1
     * to 4 and 6.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // An id of -1 is passed straight to the superclass.
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        // Adding positionOffset turns the adapter position into a playlist index; with the offset
        // at 0 both are equal.
        int position = this.positionOffset + itemId;
        switch (menuItem.getGroupId()) {
            case 1:
                if (this.ringtoneEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (this.notificationEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (this.alarmEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                if (this.shareEnabled) {
                    Intent intent;
                    if (this.playlist != null) {
                        AudioItem item = this.playlist.getItem(position);
                        if (item != null) {
                            String shareMessage = getListeningText(item);
                            if (shareMessage.length() == 0) {
                                shareMessage = getString(R.string.listening_to, MenuHelper.getTitle(this, this.theme));
                            }
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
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
            case 6:
                if (this.playlist != null) {
                    AudioItem item = this.playlist.getItem(position);
                    if (item != null) {
                        item.getSource().isLiveStream();
                        // onPrepareDialog reads pendingTrack for dialog 3 and starts the info task
                        // for it.
                        this.pendingTrack = item;
                        showDialog(3);
                    }
                }
                break;
            case 11:
            case 12: {
                // group 11 downloads and then plays, group 12 only downloads
                boolean autoPlay = menuItem.getGroupId() == 11;
                if (this.playlist != null) {
                    AudioItem item = this.playlist.getItem(position);
                    // Only downloadable, non-live items are queued; with no bound cache service
                    // the request goes out as a DOWNLOAD intent carrying the URI and the autoplay
                    // flag.
                    if (item != null && item.isDownloadable() && !item.getSource().isLiveStream()) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.download(item.getUri(), false, autoPlay);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", item.getUri());
                            intent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", autoPlay);
                            startService(intent);
                        }
                    }
                }
                break;
            }
            case 13:
                if (this.playlist != null && this.audioCacheService != null) {
                    AudioItem item = this.playlist.getItem(position);
                    if (item != null) {
                        this.audioCacheService.cancelDownload(item.getUri());
                    }
                }
                break;
            case 14:
                playTrack(position);
                break;
            case 15:
                playTrack(position);
                break;
            case 16:
                // Pause and stop act only when the row is the current track of the service's
                // playlist.
                if (this.audioService != null && this.playlist != null
                        && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                    this.audioService.syncPlaylist();
                    this.audioService.setAutoResume(false);
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                break;
            case 17:
                if (this.audioService != null && this.playlist != null
                        && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                    this.audioService.syncPlaylist();
                    this.audioService.setAutoResume(false);
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            case 18:
                if (this.audioService != null && this.playlist != null) {
                    boolean changed;
                    // For the row being played, the player is released and its stored progress
                    // reset to 0; other rows only reset progress, and only with a bound cache
                    // service. The rows redraw when anything changed.
                    if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.syncPlaylist();
                        this.audioService.setAutoResume(false);
                        this.audioService.releasePlayer();
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUriAt(position), 0);
                        }
                        changed = true;
                    } else if (this.audioCacheService != null) {
                        this.audioCacheService.setProgress(this.playlist.getUriAt(position), 0);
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
                if (this.playlist != null) {
                    AudioItem item = this.playlist.getItem(position);
                    if (item != null) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.deleteCachedFile(item.getUri());
                        } else {
                            Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", item.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Inflates the controls stub, wires the buttons, applies theme and background, restores
     * track-info and status fields from the bundle, then builds the playlist or asks the manager
     * for it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // With NO_ID the inflated layout keeps its own id instead of getting the stub's.
            stub.setInflatedId(View.NO_ID);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // keep the layout's color
                    }
                }
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        if (this.theme == -1) {
            this.theme = MenuHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            MenuHelper.setupActionBar(actionBar, false, themeHelper.get(this, "list"));
            MenuHelper.applyTheme(this, actionBar, this.theme);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        this.backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.loadImage(this.backgroundImage, getResources(), R.drawable.radio57101_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }
        boolean trackInfoActive;
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info counts as active when a fetch was running or the dialog was showing; this
            // picks the maximum age passed to loadPlaylist below.
            trackInfoActive = this.pendingTrack != null || this.showingTrackInfo;
            this.trackTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackYear = savedInstanceState.getString("TrackInfoYear");
            this.trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                setTitleText(this.statusText);
            }
            this.showProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoActive = false;
        }
        this.restorePending = false;
        // No new load is started while the manager is already loading; in that case a fresh start
        // recomputes expandability and an expansion under way shows the indicator.
        if (!Radio57101_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio57101_track_types, R.array.Radio57101_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // reuse a saved playlist up to a day old unless track info is being restored
                loadPlaylist(!this.showingTrackInfo && !trackInfoActive ? 86400000L : 0L);
            } else {
                // A playlist that is not expandable is built straight from the four resource
                // arrays with the saved playlist mode and repeat OFF, and shown at once.
                this.playlist = new PlaylistBuilder(this)
                        .setPath("Radio57101/radio_playlist_339857_315366_57101")
                        .setTracks(this, R.array.Radio57101_track_files, R.array.Radio57101_track_titles,
                                R.array.Radio57101_track_descriptions, R.array.Radio57101_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                refreshList(listView);
            }
        } else {
            if (savedInstanceState == null) {
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio57101_track_types, R.array.Radio57101_track_files);
            }
            if (Radio57101_PlaylistManager.isExpanding(this)) {
                showRefreshIndicator();
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        ActivityHook.attach(this);
        // getDefaultDisplay is called on the WindowManager without a null check; only the returned
        // display is checked.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
    }

    /**
     * Item ids hold the adapter position, not the playlist index, so onContextItemSelected adds
     * positionOffset again.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Entries are added only for a valid index; the ringtone entry also needs telephony, and
        // the track-info entry needs a non-null item.
        int position = info.position + this.positionOffset;
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 comes from DialogFactory, 2 shows the track-info view with an OK and a cancel
     * listener, and 3 is an indeterminate progress dialog with a cancel listener; onPrepareDialog
     * fills 2 and starts the work for 3.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Radio57101PlaybackClickListener(this))
                        .setOnCancelListener(new Radio57101PlaybackCancelListener(this))
                        .create();
                break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio57101TaskCancelListener(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share item gets a ShareActionProvider with the current share intent only when
     * showShareItem is set, which as shown is false. The refresh item is kept only with
     * needRefreshAction, and a progress request made before the menu existed is replayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.showShareItem) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.showProgress) {
                showRefreshIndicator();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the info task and drops the service and image references; unbinding and receivers
     * are handled earlier in onStop.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService service = this.audioService;
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingTrack = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    /**
     * Negative indexes are ignored; otherwise a tap plays that row.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = this.positionOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Items left unhandled fall through to MenuHelper and then the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            // The scroll position is saved first so refreshList can return to it when the expanded
            // playlist arrives.
            case R.id.refresh:
                savePlaylistState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                // Shuffle items report unhandled, so MenuHelper and the superclass still
                // receive them.
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                // Repeat items are handled here only when a playlist exists; otherwise MenuHelper
                // and the superclass get them.
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    AudioService service = this.audioService;
                }
                // The toast is shown whether or not a playlist exists.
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
     * List position and playback state are saved every time the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        savePlaylistState();
        this.isConfigChange = false;
    }

    /**
     * Dialog 2 is filled only while showingTrackInfo is set and its view exists.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // The title always shows, using track_has_no_title when empty. Artist, album, year,
            // the trackShoutcast value and description each show heading, divider and text
            // together when non-empty and hide all three otherwise.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (this.trackTitle != null && this.trackTitle.length() > 0) {
                        titleText.setText(this.trackTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackArtist != null && this.trackArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackArtist);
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
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackAlbum != null && this.trackAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackAlbum);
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
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackYear != null && this.trackYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackYear);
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
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackShoutcast != null && this.trackShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackShoutcast);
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
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackDescription != null && this.trackDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll runnable is posted rather than run, so it runs after the new
                        // description text has been set.
                        ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Radio57101ScrollRunnable(this, scrollView));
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
            // The task is chosen by source: live streams use ArtTask, assets use
            // MetadataTask on an opened descriptor, and anything else uses FileTrackInfoTask.
            // trackInfoTask is kept so that onDestroy can cancel it.
            AudioItem item = this.pendingTrack;
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    this.pendingTrack = item;
                    AltRadioStreamInfoCallback listener = new AltRadioStreamInfoCallback(this, item);
                    ArtTask task = new ArtTask(listener);
                    this.trackInfoTask = task;
                    task.execute(new String[]{item.getUri()});
                } else {
                    this.pendingTrack = item;
                    AltRadioTrackInfoCallback listener = new AltRadioTrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        MetadataTask task = new MetadataTask(listener);
                        this.trackInfoTask = task;
                        // Asset paths get the playlist folder as prefix unless the folder is null
                        // or empty; folder "a" and URI "b.mp3" open "a/b.mp3".
                        try {
                            String uri = item.getUri();
                            String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.trackInfoTask = null;
                            this.pendingTrack = null;
                            if (this.handler != null) {
                                this.handler.post(new AltResetMetadataTask(this, item));
                            }
                        }
                    } else {
                        FileTrackInfoTask task = new FileTrackInfoTask(listener);
                        this.trackInfoTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            } else if (this.handler != null) {
                this.handler.post(new Radio57101ErrorToastRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists react: status EXPANDED expands again, SAVED reloads with a one-day
     * maximum age, and other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio57101_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * The list state is only stored here; onResume applies it once the list exists again.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        this.listState = state.getParcelable("listState");
    }

    /**
     * Applying the state once and clearing it keeps later resumes from jumping back to an old
     * position.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityTracker.onResume(this);
    }

    /**
     * Marks the coming destruction as a configuration change; onPause clears the flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        this.isConfigChange = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes every key that onCreate and onRestoreInstanceState read back, including the list
     * state and status text.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (this.pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrack);
        }
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The dialog's scroll offset is taken live from its ScrollView only while the dialog is
        // showing; otherwise the last stored value is not written.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackTitle);
        outState.putString("TrackInfoAlbum", this.trackAlbum);
        outState.putString("TrackInfoArtist", this.trackArtist);
        outState.putString("TrackInfoYear", this.trackYear);
        outState.putString("TrackInfoShoutcast", this.trackShoutcast);
        outState.putString("TrackInfoDescription", this.trackDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.showProgress);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds with the START action unless a bind is done or pending, registers each receiver once,
     * and refreshes the now-playing display; onStop reverses each step.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        MenuHelper.updateActionBar(getSupportActionBar(), this.theme);
        this.sourceType = PodcastPreferences.getPlayMode(this);
        // Setting bindRequested before the call keeps a second onStart from binding again before
        // onStop unbinds.
        if (!this.audioServiceBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev315366.app339857.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 3);
            bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
        }
        if (this.audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339857.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioReceiver = new Radio57101$AudioServiceReceiver(this);
            if (this.audioReceiver != null) {
                registerReceiver(this.audioReceiver, filter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app339857.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new Radio57101$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                registerReceiver(this.ringtoneReceiver, filter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339857.Radio57101.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57101.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57101.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57101.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57101.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new Radio57101$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                registerReceiver(this.playlistManagerReceiver, filter);
            }
        }
        updateNowPlaying();
    }

    /**
     * Unbinds, unregisters the receivers and drops cached views so the next onStart can redo
     * everything; trackTitleView and seekBar are looked up again when next needed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving.
        if (this.playlistExpandable && !Radio57101_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (this.backgroundTask != null) {
            this.backgroundTask.cancel(true);
            this.backgroundTask = null;
        }
        if (this.audioServiceBound || this.bindRequested) {
            unbindService(this.audioConnection);
            this.audioServiceBound = false;
            this.bindRequested = false;
        }
        if (this.audioReceiver != null) {
            unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        this.trackTitleView = null;
        this.seekBar = null;
        hideRefreshIndicator();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }
}
