/*
 * Runs a radio playlist screen. It loads an expandable playlist through the playlist manager
 * service, or builds a fixed one from resource arrays, and shows it in a list. Play, pause, stop,
 * previous and next are sent to a bound audio service as intents. Three receivers, registered in
 * onStart and removed in onStop, bring service and manager broadcasts back into package-private
 * members such as setTrackTitle, updatePlayButtons, updatePlaybackUi and syncServicePlaylist.
 * Those receivers and the helper objects built with this activity share the playlist,
 * audioService, seekBar and progressUpdater fields. Repeat and shuffle modes are kept in a named
 * preferences file, and the list scroll position in the activity's own preferences.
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

public class Radio57103 extends SherlockListActivity
        implements View.OnClickListener {
    // context menu groups
    private static final int RINGTONE_GROUP_ID = 1;
    private static final int NOTIFICATION_SOUND_GROUP_ID = 2;
    private static final int ALARM_SOUND_GROUP_ID = 3;
    private static final int SHARE_GROUP_ID = 4;
    private static final int TRACK_INFO_GROUP_ID = 6;
    private static final int CACHE_PLAY_GROUP_ID = 11;
    private static final int CACHE_DOWNLOAD_GROUP_ID = 12;
    private static final int CACHE_CANCEL_GROUP_ID = 13;
    private static final int PLAY_GROUP_ID = 14;
    private static final int RESUME_GROUP_ID = 15;
    private static final int PAUSE_GROUP_ID = 16;
    private static final int STOP_GROUP_ID = 17;
    private static final int RESTART_GROUP_ID = 18;
    private static final int CACHE_DELETE_GROUP_ID = 19;

    // dialogs
    private static final int LOADING_DIALOG = 0;
    /**
     * These ids choose the branches in onCreateDialog and onPrepareDialog; GET_TRACK_INFO_DIALOG
     * is shown from the context menu.
     */
    private static final int SHOW_TRACK_INFO_DIALOG = 2;
    private static final int GET_TRACK_INFO_DIALOG = 3;

    private static boolean debugEnabled = true;

    /**
     * Static, so it is shared by every instance; onCreate uses it only to supply a value for the
     * action bar setup.
     */
    private static ThemeHelper trackInfoHelper = new ThemeHelper();
    /**
     * Scroll offset of the track info dialog. It is saved in onSaveInstanceState only while the
     * dialog is showing, restored in onCreate, and reset to 0 by resetTrackInfoScroll.
     */
    int trackInfoScrollY;
    /**
     * Restored in onCreate. While true, onPrepareDialog fills the info view, and onCreate passes a
     * max age of 0 instead of one day when loading.
     */
    boolean showingTrackInfo;
    /**
     * This field and the next five hold the info dialog's texts. Each is saved and restored with
     * the instance state, and a null or empty value hides that section's heading, divider and
     * text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. It is set from the context menu, and onPrepareDialog reads
     * it to start the fetch. It is saved as a parcelable so a recreated activity knows a fetch was
     * pending.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Running info task, started in onPrepareDialog; onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;

    /**
     * Inflated in onCreateDialog and reused by onPrepareDialog and onSaveInstanceState; null until
     * the info dialog is first created.
     */
    private View trackInfoView;
    /**
     * True when the track resources must be expanded by the playlist manager. It decides whether
     * onStop saves the playlist and whether onRestart reloads it.
     */
    private boolean playlistExpandable;
    /**
     * onStop cancels and clears it when it is set.
     */
    private CacheRefreshTask3 trackInfoRequest;

    /**
     * While true, the next updateListAdapter call that has both a playlist and a service may start
     * track 0, and then clears the flag. onCreate sets it false, and clearPendingRefresh clears it
     * too.
     */
    boolean startupPending;
    private boolean configurationChanging;
    /**
     * List view state held from onRestoreInstanceState until onResume, which applies it once and
     * clears it.
     */
    private Parcelable savedListState;

    private MenuItem refreshMenuItem;
    /**
     * Set when showRefreshProgress runs before the refresh menu item exists, so
     * onCreateOptionsMenu can show the spinner once the item is found. It is saved across
     * recreation.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps the refresh item. It is set only for expandable playlists,
     * and saved and restored with the instance state.
     */
    private boolean needRefreshAction;

    /**
     * The playlist shown in the list. It may be null until a load or expansion finishes, and the
     * playlist manager receiver replaces it each time one does.
     */
    Playlist playlist;
    PendingTask playlistLoadTask;
    /**
     * Added to list positions to get playlist indices. It is private and never assigned, so it
     * stays 0, and a row position equals its playlist index.
     */
    private int listOffset;
    /**
     * These private flags are never reassigned: sharing is offered in the context menu, while the
     * share action provider and the alarm option stay off.
     */
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;
    private boolean alarmSoundEnabled = false;
    /**
     * Looked up lazily, also by the service receiver on a stop broadcast; onStop clears it.
     */
    SeekBar seekBar;
    /**
     * Found lazily by setCurrentTimeText. The receiver and updatePlaybackUi check it for null
     * before use, since the layout may not contain it.
     */
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text passed to setTrackTitle. It is kept for the saved state and for comparison with
     * the no-track string in the service receiver.
     */
    String statusText;
    /**
     * Null before binding completes and again after onDestroy. Uses here check it for null, or go
     * through isPlayingThisPlaylist, which requires it to be set.
     */
    AudioService audioService;
    /**
     * Created on first use and then reused, so successive mode messages update one toast instead
     * of creating a new one each time.
     */
    private Toast statusToast = null;
    /**
     * serviceBinding marks a bindService call that has not yet been undone. onStart binds only
     * when both flags are false, and onStop unbinds when either is set and then clears both.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * Starts at -1 and gets MenuHelper.getThemeId in onCreate. It is then passed to the action bar
     * theme helpers and to MenuHelper.getTitle.
     */
    int ringtoneRequestedIndex = -1;
    /**
     * Like the flags above, these are private and never reassigned, so the ringtone and
     * notification options are never added to the context menu.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    boolean timeHidden = false;

    private PlaybackSource playbackSource = PlaybackSource.STREAM;
    /**
     * Created with the activity on the main thread; it posts the info fallback and error toast
     * runnables from onPrepareDialog.
     */
    private final Handler uiHandler = new Handler();
    private int displayRotation = -1;

    /**
     * Each receiver field is non-null from its registration in onStart until onStop unregisters it
     * and sets it back to null. This keeps a second onStart from registering it twice.
     */
    private Radio57103$PlaylistManagerReceiver playlistManagerReceiver;

    private Radio57103$AudioServiceReceiver audioServiceReceiver;
    boolean audioCacheBound;
    /**
     * Checked for null before each use. When it is null, download, cache-play and delete fall back
     * to sending intents to AudioCacheService, and cancel does nothing.
     */
    AudioCacheService audioCacheService;

    private Radio57103$SetRingtoneReceiver ringtoneReceiver;

    /**
     * The same instance is passed to both bindService calls and to unbindService in onStop, as
     * Android needs to match the binding.
     */
    private ServiceConnection audioServiceConnection = new Radio57103PlaybackServiceConnection(this);

    private ServiceConnection audioCacheConnection = new Radio57103CacheServiceConnection(this);

    /**
     * Started while paused so the time text blinks, and stopped by the receiver on Preparing,
     * Playing and Stopped.
     */
    ProgressTicker progressUpdater = new ProgressTicker(new IndicatorBlinker(this));
    /**
     * Posted on the time view one second after updatePlaybackUi sees the service playing.
     */
    Runnable positionUpdateRunnable = new ProgressUpdater3(this);

    // Members the helpers call; the same jobs as the bridges in Radio57096 and Radio57101.
    static String formatTime(int position) { return TimeFormatter.format(position); }
    /**
     * Returns true in every case.
     */
    static boolean access$3700() { return true; }
    static boolean autoResume() { return false; }
    static void clearPendingTrack(Radio57103 radio) { radio.pendingTrackInfoItem = null; }
    static void resetTrackInfoScroll(Radio57103 radio) { radio.trackInfoScrollY = 0; }
    static void clearTrackInfoTask(Radio57103 radio) { radio.trackInfoTask = null; }
    static void startTimeBlink(Radio57103 radio) { radio.progressUpdater.start(); }
    /**
     * Goes through playTrack, so a list adapter must already be set, because playTrack calls
     * getItem on it.
     */
    static void playFirstTrack(Radio57103 radio) { radio.playTrack(0); }
    static void clearPendingRefresh(Radio57103 radio) { radio.startupPending = false; }
    static void clearPendingTask(Radio57103 radio) { radio.playlistLoadTask = null; }

    /**
     * Dispatches the control views by id. Play, pause and stop do nothing without a bound service.
     * Previous and next go to the service only while it plays this playlist; otherwise they just
     * move the local playlist cursor and redraw the list, or show a toast when there is no
     * playlist.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    // The playlist is handed over before the play intent is sent, so the service
                    // plays from this list starting at its current index.
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    // TRACK_INDEX falls back to 0 without a playlist. PLAYER_TYPE 3 is the same
                    // value onStart uses when binding.
                    Intent playIntent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    playIntent.putExtra(
                            "com.mivorio.dev315366.app339857.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE",
                            3);
                    startService(playIntent);
                }

            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass()));
                }

            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }

            } else if (viewId == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // SEQUENTIAL becomes SHUFFLE, and any other mode, including SHUFFLE, becomes
                // SEQUENTIAL. The result is saved and confirmed with a toast.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            "Shuffle is on.");
                else
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            "Shuffle is off.");

            } else if (viewId == R.id.indicator_repeat_box) {
                // Reads the saved repeat mode, OFF when absent, and steps OFF to ONE_TRACK to
                // ALL_TRACKS and back to OFF. A stored name that is not a constant makes valueOf
                // throw.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
                        "com.mivorio.dev315366.app339857.AudioActivity",
                        MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /*
    /helpers
    */

    private void setRepeatMode(RepeatMode repeatMode, String statusMessage) {
        // Applies the mode to the service and the local playlist, whichever exist, then saves it
        // as REPEAT_MODE, where onClick and the playlist manager receiver read it back. A null or
        // empty message shows no toast, as in the options menu path.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences prefs = this.getSharedPreferences(
                "com.mivorio.dev315366.app339857.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously, so the next read of REPEAT_MODE sees the new value.
                editor.commit();
            }
        }
        if (statusMessage != null && statusMessage.length() > 0) {
            showStatusToast(statusMessage);
        }
    }

    /**
     * Sets the mode on the local playlist and on the service's playlist, which need not be the
     * same object. It is then saved as PLAYLIST_MODE, which getPlaylistMode prefers over every
     * other source.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String statusMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }
        SharedPreferences prefs = this.getSharedPreferences(
                "com.mivorio.dev315366.app339857.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if (statusMessage != null && statusMessage.length() > 0) {
            showStatusToast(statusMessage);
        }
    }

    private void showStatusToast(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Builds the title, followed by the non-empty album, artist and year in that order, inside
     * brackets. The URI is appended when the item shows it. For example, title Song with no album,
     * artist Band and year 1999 gives Song (Band, 1999). Without a title the URI alone is used. An
     * empty result returns an empty string and is not wrapped in listening_to.
     */
    private String getNowPlayingText(AudioItem audioItem) {
        String nowPlayingText = "";
        if (audioItem != null) {
            String title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String year = audioItem.getYear();
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;

                nowPlayingText = title;
                if (haveAlbum || haveArtist || haveYear) {
                    nowPlayingText += " (";
                    if (haveAlbum) {
                        nowPlayingText += album;
                        if (haveArtist) {
                            nowPlayingText += ", " + artist;
                        }
                        if (haveYear) {
                            nowPlayingText += ", " + year;
                        }
                    } else if (haveArtist) {
                        nowPlayingText += artist;
                        if (haveYear) {
                            nowPlayingText += ", " + year;
                        }
                    } else if (haveYear) {
                        nowPlayingText += year;
                    }
                    nowPlayingText += ")";
                }
                if (audioItem.showsUri()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += audioItem.getUri();
                }

            } else {
                // Without a title the URI is used whether or not showsUri is set; a null or empty
                // URI leaves the text empty.
                String fileName = audioItem.getUri();
                if (fileName != null && fileName.length() > 0)
                    nowPlayingText = audioItem.getUri();
            }
        }
        return nowPlayingText.length() == 0 ? "" : getString(R.string.listening_to, nowPlayingText);

    }

    /**
     * statusText is recorded even if the view cannot be found, so the saved state and the
     * receiver's no-track checks still see it. The view is looked up again because playTrack and
     * onStop clear the reference.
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
     * Looks the view up lazily; nothing happens if the layout has no time view.
     */
    void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Creates the adapter on the first call and afterwards only gives it the new playlist, so the
     * list keeps one adapter. It then restores the scroll saved by savePlaybackState and handles a
     * pending autostart. A null list view skips all of this.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio57103));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                // With nothing saved, both values default to 0 and the list shows from the top.
                getListView().setSelectionFromTop(index, top);
            }
            // The autostart needs both a playlist and a bound service. It plays track 0 when the
            // service is stopped, or paused on another playlist. A service playing, or paused on
            // this playlist, is left alone, and the flag is cleared either way.
            if (startupPending && playlist != null && audioService != null) {
                boolean playingThis = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || ((audioService.isPaused()) && !playingThis)) {
                    playTrack(0);
                }
                startupPending = false;
            }
        }
    }

    /**
     * Moves the playlist cursor, then asks the service to play that index. The list adapter must
     * already be set because getItem is called on it. A null item or a missing service stops after
     * the cursor move.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        if ((AudioItem) getListAdapter().getItem(trackIndex) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            // Auto-resume is switched off because the user chose this track.
            audioService.setAutoResume(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX",
                    trackIndex);
            startService(playIntent);
            // Clearing the cached view makes updatePlaybackUi reload the title from the service
            // instead of keeping the old one.
            trackTitleView = null;
            // Without a binding, the play intent also binds, and the UI is refreshed only once the
            // service is available. When already bound, the UI is refreshed at once.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    // Moves the service's current track into the given playlist before handing it over.
    void syncServicePlaylist(Playlist newPlaylist) {
        // If the service's playlist matches the activity's playlist field, only the playback state
        // is copied. Otherwise the service's list must be the same playlist as newPlaylist, or the
        // method returns without handing it over. The service's own index is kept if it still
        // points at the current item; otherwise the item is searched by identity, then by URI. An
        // index that is still invalid leaves newPlaylist's cursor unchanged. A service without a
        // playlist simply receives newPlaylist.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.matches((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int position = servicePlaylist.getCurrentIndex();
                    // -1 means the service's playlist has no current index, so the position is
                    // searched instead.
                    if (position == -1
                            || !AudioItem.isSameItem(servicePlaylist.getItem(position),
                            audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            // Example: the service's index is 4, but its current item now sits at
                            // 6 in newPlaylist, so indexOf gives 6 and that becomes the cursor. If
                            // neither search finds it, -1 fails isValidIndex.
                            position = newPlaylist.indexOf(audioItem);
                            if (position == -1) {
                                position = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            position = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(position)) {
                        newPlaylist.setCurrentIndex(position);
                    }
                }
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the cache path
     * for that URI.
     */
    boolean isTrackCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * False when either the service or the playlist is missing; otherwise isSamePlaylist decides.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Refreshes title, time and buttons only while the service plays this playlist. The title is
     * taken from the service only when the view reference was cleared. A position of -1, or an
     * inactive service, shows 0:00. While playing, the position runnable is posted one second
     * later.
     */
    final void updatePlaybackUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.isActive()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1)
                    setCurrentTimeText(TimeFormatter.format(position));
                else
                    setCurrentTimeText("0:00");

                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(positionUpdateRunnable, 1000);
                }
            } else {
                setCurrentTimeText("0:00");
            }

            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * Shows exactly one of play or pause. Pause appears only when the argument is true and the
     * service is on this playlist, so a true argument alone is not enough.
     */
    void updatePlayButtons(boolean isPlaying) {
        boolean showPauseButton = isPlaying && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPauseButton) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPauseButton) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a playlist with the fixed path, the current playlist mode and repeat OFF, and sets it
     * as the manager's current playlist. The manager is then asked to expand it from the four
     * track resource arrays and to save it afterwards; the reply arrives as PLAYLIST_EXPANDED or
     * ERROR. The local variable shadows the field, so the shown playlist is unchanged until the
     * reply comes.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev315366.app339857.Radio57103.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Radio57103_PlaylistManager.class);
        Playlist playlist = new PlaylistBuilder(this)
                .setPath("Radio57103/radio_playlist_339857_315366_57103").setLoadMode(
                        PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();
        if (playlist != null) {
            Radio57103_PlaylistManager.setCurrentPlaylist(playlist);
            intent
                    .putExtra(
                            "com.mivorio.dev315366.app339857.PlaylistManager.extra.FILES_RES_ID",
                            R.array.Radio57103_track_files);
            intent
                    .putExtra(
                            "com.mivorio.dev315366.app339857.PlaylistManager.extra.TITLES_RES_ID",
                            R.array.Radio57103_track_titles);
            intent
                    .putExtra(
                            "com.mivorio.dev315366.app339857.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            R.array.Radio57103_track_descriptions);
            intent
                    .putExtra(
                            "com.mivorio.dev315366.app339857.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            R.array.Radio57103_track_types);
            intent.putExtra(
                    "com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME",
                    "Radio57103_playlist.json");
            intent.putExtra(
                    "com.mivorio.dev315366.app339857.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            // The spinner stays up until the manager receiver calls hideRefreshProgress on
            // expansion or on an expansion error.
            showRefreshProgress();
        } else {
            // If the builder returns null, the user is told and the list is refreshed with the
            // current field.
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * The intent names only the file. The playlist itself goes through setCurrentPlaylist, which
     * is set before startService so it is in place when the request is sent.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev315366.app339857.Radio57103.PlaylistManager.action.SAVE",
                null, this, Radio57103_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME",
                "Radio57103_playlist.json");
        Radio57103_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * The age limit is passed to the manager in milliseconds. onCreate uses 24*3600*1000 =
     * 86400000, one day, unless track info is involved, in which case it uses 0. onRestart uses
     * 86400000.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent(
                "com.mivorio.dev315366.app339857.Radio57103.PlaylistManager.action.LOAD",
                null, this, Radio57103_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME",
                "Radio57103_playlist.json");
        intent.putExtra(
                "com.mivorio.dev315366.app339857.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);
        startService(intent);

    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, and
     * the item is not a live stream. For the ringtone type it also needs telephony. Each failure
     * shows its own toast; only when all checks pass is SetRingtoneService started with the item,
     * folder and type.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                }
                if (audioItem != null) {
                    if (audioItem.getSource().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(
                                        R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else if (hasTelephony()
                            || (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
                        Intent intent = new Intent(this,
                                SetRingtoneService.class);
                        intent
                                .putExtra(
                                        "com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_ITEM",
                                        audioItem);
                        intent
                                .putExtra(
                                        "com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_FOLDER",
                                        playlist.getFolder());
                        intent
                                .putExtra(
                                        "com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_TYPE",
                                        ringtoneType);
                        startService(intent);
                    } else {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Any value other than the three RingtoneManager types throws IllegalArgumentException, so
     * callers must pass one of them.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: "
                        + ringtoneType);
        }
    }

    /**
     * Stores the first visible row and its pixel offset, so updateListAdapter can restore the
     * exact scroll with setSelectionFromTop; an empty list stores an offset of 0. With a playlist
     * it also stores the player state and the current index.
     */
    private void savePlaybackState() {
        int listIndex = getListView().getFirstVisiblePosition();
        View firstVisibleView = getListView().getChildAt(0);
        int top = (firstVisibleView == null) ? 0 : firstVisibleView.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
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
     * A missing TelephonyManager counts as having telephony, so only PHONE_TYPE_NONE blocks
     * setting a ringtone.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null
                || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Prefers the saved PLAYLIST_MODE, then the local playlist's mode, then the service's mode,
     * and finally SEQUENTIAL. A stored name that is not a PlaylistMode constant makes valueOf
     * throw.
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
     * With an active service, it shares the service's now-playing text unless that is the no-track
     * string, and appends the URI when the current item shows it. Otherwise it uses the text for
     * the playlist's current item. If both give nothing, a listening_to line around MenuHelper's
     * title is used, so the message is never empty.
     */
    private Intent createShareIntent() {
        String message = "";
        if (audioService != null && audioService.isActive()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0) {
                if (!nowPlaying.equals(getString(R.string.no_track))) {
                    message = getString(R.string.listening_to, nowPlaying);
                }
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.showsUri()) {
                if (message.length() > 0)
                    message += " ";
                message += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            message = getNowPlayingText(playlist.getCurrentItem());
        }
        if (message.length() == 0) {
            message = getString(R.string.listening_to, MenuHelper.getTitle(this, ringtoneRequestedIndex));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        return shareIntent;
    }

    /**
     * Without a menu item yet, it only sets refreshInProgress so onCreateOptionsMenu can show the
     * spinner later. With an item, it shows the spinner now and clears the flag.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Clears the spinner and the pending flag, so a menu rebuilt later will not show it again.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;

    }

    /*
      event handlers
      */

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
     * Item ids are list positions, set in onCreateContextMenu, so listOffset plus the id gives the
     * playlist index. An id of -1 and unknown groups go to super. Every listed group returns true
     * even when its guard stops it from acting.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean isHandled = false;

        int index = item.getItemId();
        if (index != -1) {
            int trackIndex = listOffset + index;
            switch (item.getGroupId()) {
                case TRACK_INFO_GROUP_ID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            audioItem.getSource().isLiveStream();
                            // The item is kept for onPrepareDialog, which starts the fetch when
                            // the progress dialog is prepared.
                            pendingTrackInfoItem = audioItem;
                            showDialog(GET_TRACK_INFO_DIALOG);
                        }
                    }
                    break;
                case PLAY_GROUP_ID:
                    playTrack(trackIndex);
                    break;
                case RESUME_GROUP_ID:
                    playTrack(trackIndex);
                    break;
                case PAUSE_GROUP_ID:
                    // Pause, stop and restart touch the player only when this row is the current
                    // index of the playlist the service holds, so choosing a different row does
                    // not stop what is playing.
                    if (audioService != null && playlist != null) {
                        boolean isPlayingThis = playlist
                                .isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(trackIndex);
                        if (isPlayingThis) {
                            audioService.syncPlaylist();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getPauseAction(),
                                    null, this, audioService.getClass()));
                        }
                    }
                    break;
                case STOP_GROUP_ID:
                    if (audioService != null && playlist != null) {
                        boolean isPlayingThis = playlist
                                .isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(trackIndex);
                        if (isPlayingThis) {
                            audioService.syncPlaylist();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getStopAction(),
                                    null, this, audioService.getClass()));
                        }
                    }
                    break;
                case RESTART_GROUP_ID:
                    if (audioService != null && playlist != null) {
                        boolean isPlayingThis = playlist
                                .isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(trackIndex);
                        boolean changed = false;
                        if (isPlayingThis) {
                            audioService.syncPlaylist();
                            audioService.setAutoResume(false);
                            // Restart releases the player if this row is playing, and resets the
                            // cache progress for its URI to 0. The list is redrawn only if one of
                            // these happened.
                            audioService.releasePlayer();
                            changed = true;
                        }
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(trackIndex), 0);
                            changed = true;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }

                    }
                    break;
                case RINGTONE_GROUP_ID:
                    if (ringtoneEnabled) {
                        setAsRingtone(trackIndex,
                                RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case NOTIFICATION_SOUND_GROUP_ID:
                    if (notificationSoundEnabled) {
                        setAsRingtone(trackIndex,
                                RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case ALARM_SOUND_GROUP_ID:
                    if (alarmSoundEnabled) {
                        setAsRingtone(trackIndex,
                                RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case SHARE_GROUP_ID:
                    if (shareEnabled) {
                        String nowPlaying = "";
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            if (audioItem != null) {
                                // An item with no usable text falls back to a listening_to line
                                // around MenuHelper's title, so the shared text is never empty.
                                nowPlaying = getNowPlayingText(audioItem);
                                if (nowPlaying.length() == 0) {
                                    nowPlaying = getString(R.string.listening_to,
                                            MenuHelper.getTitle(this, ringtoneRequestedIndex));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case CACHE_DOWNLOAD_GROUP_ID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        // Only downloadable, non-live items are cached; others are ignored without
                        // a message. A bound cache service is called directly; otherwise the same
                        // request goes out as a DOWNLOAD intent. The last argument and AUTOPLAY
                        // are false here and true for cache-play.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case CACHE_PLAY_GROUP_ID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case CACHE_CANCEL_GROUP_ID:
                    // Cancel needs the bound cache service; unlike download and delete, it has no
                    // intent fallback.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case CACHE_DELETE_GROUP_ID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev315366.app339857.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);

            }
            isHandled = true;
        } else {
            isHandled = super.onContextItemSelected(item);
        }

        return isHandled;
    }

    /**
     * Inflates the radio controls into the stub, wires the buttons, applies the theme and
     * background, and restores dialog and title state. It then either starts loading an expandable
     * playlist through the manager, or builds a fixed playlist from resources and fills the list
     * at once. If a load is already running, it only restores the refresh flags and spinner.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            viewStub.setInflatedId(-1);
            View controlsView = viewStub.inflate();
            if (controlsView == null)
                viewStub.setVisibility(View.GONE);
            else {
                TextView tv = (TextView) controlsView.findViewById(R.id.track_title);
                if (tv != null) {
                    try {
                        tv.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException iae) {
                        // keep the default text color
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


        if (ringtoneRequestedIndex == -1) {
            ringtoneRequestedIndex = MenuHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            MenuHelper.setupActionBar(actionBar, false, trackInfoHelper.get(this, "list"));
            MenuHelper.applyTheme(this, actionBar, ringtoneRequestedIndex);
        }
        ListView listView = getListView();

        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.radio57103_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // 0x7F333333 is an ARGB value: dark grey 0x333333 with alpha 0x7F, about half opaque.
            frosting.setBackgroundColor(0x7F333333);
        }
        boolean gettingInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // A restored pending item means a fetch was in progress, which later changes the load
            // age limit.
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            gettingInfo = (pendingTrackInfoItem != null);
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
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        startupPending = false;

        // Only when the manager is not already loading does onCreate decide between expanding and
        // building from resources.
        if (!Radio57103_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio57103_track_types,
                    R.array.Radio57103_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = 0;
                // A shown or pending info dialog keeps maxAge at 0; otherwise the limit is
                // 24*3600*1000 ms, one day.
                if (!showingTrackInfo && !gettingInfo) {
                    maxAge = 24 * 3600 * 1000;
                }
                loadPlaylist(maxAge);
            } else {
                // A fixed playlist is built straight from the four resource arrays and shown at
                // once, without going through the manager.
                playlist = new PlaylistBuilder(this)
                        .setPath("Radio57103/radio_playlist_339857_315366_57103")
                        .setTracks(
                                this,
                                R.array.Radio57103_track_files,
                                R.array.Radio57103_track_titles,
                                R.array.Radio57103_track_descriptions,
                                R.array.Radio57103_track_types)
                        .setLoadMode(
                                PlaylistLoadMode.AUTOMATIC).setPlaylistMode(
                                getPlaylistMode()).setRepeatMode(
                                RepeatMode.OFF).setOwner(
                                getClass().getName()).build();
                updateListAdapter(listView);
            }
        } else {
            // A load is already running. On a fresh start the expandable flags are recomputed,
            // while after recreation the restored values are kept; the spinner is shown if an
            // expansion is in progress.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio57103_track_types,
                        R.array.Radio57103_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio57103_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        ActivityHook.attach(this);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

    }

    /**
     * Each menu item's id is the list position, not the playlist index; onContextItemSelected adds
     * listOffset back. Nothing is added for positions outside the playlist. The ringtone option
     * also needs telephony, and the header falls back to a generic title when the item is null.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast holds because onCreate registers only the list view for context menus.
        AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int pos = contextMenuInfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(pos)) {
            AudioItem audioItem = playlist.getItem(pos);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(TRACK_INFO_GROUP_ID,
                        contextMenuInfo.position,
                        0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(RINGTONE_GROUP_ID, contextMenuInfo.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(NOTIFICATION_SOUND_GROUP_ID,
                        contextMenuInfo.position,
                        0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(ALARM_SOUND_GROUP_ID,
                        contextMenuInfo.position,
                        0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(SHARE_GROUP_ID,
                        contextMenuInfo.position,
                        0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Activity.showDialog calls this once per id and calls onPrepareDialog on every show. The info
     * view is inflated here and kept in trackInfoView so onPrepareDialog can fill it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case LOADING_DIALOG:
                dialog = DialogFactory.create(this);
                break;
            case SHOW_TRACK_INFO_DIALOG:
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(
                                android.R.string.ok,
                                new RadioClickDismissListener(
                                        this))
                        .setOnCancelListener(
                                new RadioDismissListener(this))
                        .create();
                break;
            case GET_TRACK_INFO_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(
                        new RadioTaskCancelListener(this));
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share item is removed unless shareProviderEnabled, which stays false. The refresh item
     * is kept only when needRefreshAction is set, and a spinner request made before the menu
     * existed is applied now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareProviderEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem
                        .getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = createShareIntent();
                shareActionProvider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels a running info task and drops the service reference. The background image's
        // drawables are cleared so the view holds none after destruction.
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService player = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int pos, long id) {
        // listOffset is added to map the tapped row to a playlist index before playing it.
        int listIndex = listOffset + pos;
        if (listIndex >= 0) {
            playTrack(listIndex);
        }
        super.onListItemClick(listView, view, pos, id);
    }

    /**
     * The shuffle items leave isHandled false, so they still pass on to MenuHelper and super. The
     * repeat items count as handled only with a playlist. Anything not handled goes to
     * MenuHelper.handleOptionsItem and then to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
                isHandled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, so updateListAdapter can scroll back once
                // the re-expanded list arrives.
                savePlaybackState();
                expandPlaylist();
                isHandled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                isHandled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                isHandled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                isHandled = false;
                break;
            case R.id.repeat_mode_off:
                isHandled = false;
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    isHandled = true;
                }
                break;
            case R.id.repeat_mode_single:
                isHandled = false;
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    isHandled = true;
                }
                break;
            case R.id.repeat_mode_all:
                isHandled = false;
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    isHandled = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService player = audioService;
                }
                // This item always shows the no-current-track toast.
                Toast.makeText(this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                isHandled = true;
                break;
            default:
                isHandled = false;
                break;
        }
        return isHandled || MenuHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // Scroll and player state are written on every pause, so updateListAdapter can restore
        // them later.
        savePlaybackState();
        configurationChanging = false;
    }

    /**
     * For the info dialog, each of album, artist, year, shoutcast and description shows its
     * heading, divider and text only when non-empty. For the fetch dialog, it starts the task that
     * suits the item: ArtTask with the URI for live streams, MetadataTask on the asset's file
     * descriptor for assets, and FileTrackInfoTask with the URI otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == SHOW_TRACK_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView v = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (v != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        v.setText(trackInfoTitle);
                    else
                        v.setText(getString(R.string.track_has_no_title));
                }
                View heading = trackInfoView.findViewById(R.id.album_heading);
                View line = trackInfoView.findViewById(R.id.album_line);
                v = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (v != null) {
                        v.setText(trackInfoAlbum);
                        v.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (v != null)
                        v.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                v = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (v != null) {
                        v.setText(trackInfoArtist);
                        v.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (v != null)
                        v.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                v = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (v != null) {
                        v.setText(trackInfoYear);
                        v.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (v != null)
                        v.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                v = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (v != null) {
                        v.setText(trackInfoShoutcast);
                        v.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (v != null)
                        v.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                v = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (v != null) {
                        v.setText(trackInfoDescription);
                        v.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted instead of scrolling now, so the saved offset is applied
                            // after the new description text is in place.
                            scrollView.post(new ScrollToPositionTask2(
                                    this, scrollView));
                        }
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (v != null)
                        v.setVisibility(View.GONE);
                }

            }
        } else if (id == GET_TRACK_INFO_DIALOG) {
            AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    pendingTrackInfoItem = item;
                    Radio57103MetadataLoadListener listener = new Radio57103MetadataLoadListener(
                            this, item);
                    ArtTask artTask = new ArtTask(listener);
                    trackInfoTask = artTask;
                    artTask.execute(item.getUri());
                } else {
                    pendingTrackInfoItem = item;
                    TrackInfoCallback3 listener = new TrackInfoCallback3(this, item);
                    if (item.isAsset()) {
                        MetadataTask info = new MetadataTask(
                                listener);
                        trackInfoTask = info;
                        try {
                            String fileName = item.getUri();
                            String subFolder = playlist != null ? playlist.getFolder() : null;
                            // Example: folder audio and URI a.mp3 open audio/a.mp3; a null or
                            // empty folder keeps the bare name.
                            if (subFolder != null && !"".equals(subFolder)) {
                                fileName = subFolder + "/" + fileName;
                            }
                            info
                                    .execute(getAssets().openFd(
                                            fileName));
                        } catch (IOException exception) {
                            // If the asset cannot be opened, the task and pending item are cleared
                            // and the fallback is posted to the handler instead of run during
                            // dialog preparation.
                            exception.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new TrackInfoFallback(
                                        this, item));
                            }
                        }
                    } else {
                        FileTrackInfoTask fileInfo = new FileTrackInfoTask(
                                listener);
                        trackInfoTask = fileInfo;
                        fileInfo.execute(item.getUri());
                    }
                }
            } else {
                // Without a pending item there is nothing to fetch, so an error toast is posted
                // instead.
                if (uiHandler != null) {
                    uiHandler.post(new TrackInfoErrorToast2(this));
                }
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
        // Only expandable playlists reload: EXPANDED re-expands, SAVED reloads with a one-day
        // limit of 86400000 ms, and other statuses do nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio57103_PlaylistManager.readStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000);
            }
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // Kept until onResume, which applies it to the list and clears it.
        savedListState = savedState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        configurationChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves everything onCreate reads back, plus the list state. The info scroll offset is
        // taken from the live view only while the dialog is showing; otherwise the last value
        // stays in the field.
        super.onSaveInstanceState(outState);
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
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
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);

    }

    /**
     * Binds to the service unless a binding is active or under way, and registers each of the
     * three receivers only if it is not already registered. It then refreshes the playback UI,
     * which does nothing until the service is set.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);

        MenuHelper.updateActionBar(getSupportActionBar(), ringtoneRequestedIndex);

        playbackSource = PodcastPreferences.getPlayMode(this);

        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent playIntent = new Intent("com.mivorio.dev315366.app339857.audio.action.START", null,
                    this, AudioService.class);
            // PLAYER_TYPE 3 matches the value sent with play requests from onClick.
            playIntent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE",
                    3);
            bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            // These broadcasts feed the service receiver. TRACK_CHANGED is included, but that
            // receiver does nothing with it.
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339857.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio57103$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app339857.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio57103$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }

        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339857.Radio57103.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57103.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57103.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57103.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57103.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio57103$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updatePlaybackUi();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is already saving it.
        if (playlistExpandable && !Radio57103_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (trackInfoRequest != null) {
            trackInfoRequest.cancel(true);
            trackInfoRequest = null;
        }

        // The service is unbound even while a binding is still under way, since bindService was
        // already called. Both flags are reset so the next onStart binds again.
        if (serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // View references are cleared so setTrackTitle and the receiver look them up again after
        // the next start.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService player = audioService;
    }

}
