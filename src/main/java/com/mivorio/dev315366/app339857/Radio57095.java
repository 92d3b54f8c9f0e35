/*
 * Shows one radio program's tracks as a list with play, pause, stop, previous and next controls,
 * and drives a bound AudioService to play them. The playlist is either built straight from
 * resource arrays or loaded and expanded by Radio57095_PlaylistManager, which hands the result
 * back through a static and announces it by broadcast to PlaylistManagerReceiver. That receiver
 * swaps the playlist, rebinds the list adapter and pushes the list into the service. Playback
 * broadcasts reach AudioServiceReceiver, which updates the seek bar, elapsed time, title and
 * buttons. The receivers and the service binding are set up in onStart and torn down in onStop, so
 * the screen hears nothing while stopped and refreshes itself in onStart.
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
import android.content.BroadcastReceiver;
import android.content.res.AssetFileDescriptor;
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

/**
 * Implementing View.OnClickListener lets onCreate register this activity on the play, pause and
 * stop buttons, so every control click lands in onClick.
 */
public class Radio57095 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Reacts to the playlist manager's five broadcast actions; it keeps a strong reference to the
     * activity given at construction and is registered in onStart and unregistered in onStop.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio57095 radio;

        public PlaylistManagerReceiver(Radio57095 radio) {
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // This is worked out before radio.playlist is replaced, because it must compare the
            // service's list with the old playlist; it is also true when the service has no
            // playlist at all.
            boolean servicePlayingPlaylist = false;
            if ("com.mivorio.dev315366.app339857.Radio57095.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                if ((radio.audioService != null) && ((radio.audioService.getPlaylist() == null) || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist))) {
                    servicePlayingPlaylist = true;
                }

                // Both modes are read before the swap: getPlaylistMode falls back to
                // radio.playlist's own mode when no preference is stored, so reading it now keeps
                // the old list's mode instead of the new one's.
                RepeatMode repeatMode = radio.getRepeatMode();
                PlaylistMode playlistMode = radio.getPlaylistMode();
                // The new playlist is not in the intent; the manager leaves it in a static that
                // this call reads, and a null result leaves the screen unchanged.
                Playlist newPlaylist = Radio57095_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    radio.playlist = newPlaylist;
                    radio.playlist.setRepeatMode(repeatMode);
                    radio.playlist.setPlaylistMode(playlistMode);

                    radio.applyPlaylist(radio.playlist); // this sets the track to match if possible

                    radio.bindListAdapter(radio.getListView());

                    // Only the LOADED branch saves here; expandPlaylist already sends
                    // SAVE_AFTER_EXPANDING with its request, so the EXPANDED branch below does not
                    // call this.
                    radio.savePlaylist();

                    // Only when the service was on the old list (or had none) is it switched to
                    // the new copy, so playback of some other playlist is left alone.
                    if (servicePlayingPlaylist) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.syncPlaylist();
                    }

                    radio.updatePlaybackUi();

                    // When the service is paused on this list the ticker is restarted, matching
                    // what the Paused case of AudioServiceReceiver does.
                    if ((radio.audioService != null) && radio.isServicePlayingPlaylist() && (radio.audioService.getState() == PlaybackState.Paused)) {
                        if (radio.positionTicker != null) {
                            radio.positionTicker.start();
                        }
                    }
                }
            } else if ("com.mivorio.dev315366.app339857.Radio57095.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // With no saved copy to use, the playlist is rebuilt from the resource arrays
                // instead.
                radio.expandPlaylist();
            } else if ("com.mivorio.dev315366.app339857.Radio57095.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if ((radio.audioService != null) && ((radio.audioService.getPlaylist() == null) || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist))) {
                    servicePlayingPlaylist = true;
                }

                RepeatMode repeatMode = radio.getRepeatMode();
                PlaylistMode playlistMode = radio.getPlaylistMode();
                Playlist newPlaylist = Radio57095_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    radio.playlist = newPlaylist;
                    radio.playlist.setRepeatMode(repeatMode);
                    radio.playlist.setPlaylistMode(playlistMode);

                    radio.applyPlaylist(radio.playlist);

                    radio.bindListAdapter(radio.getListView());

                    if (servicePlayingPlaylist) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.syncPlaylist();
                    }

                }
                // The spinner is hidden even when the manager gave back no playlist, so a failed
                // expansion does not leave it spinning.
                radio.hideRefreshProgress();

            } else if ("com.mivorio.dev315366.app339857.Radio57095.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev315366.app339857.Radio57095.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status name must be a PlaylistStatus constant, since valueOf throws for any
                // other text; only ERROR_EXPANDING acts, by stopping the refresh spinner.
                String statusName = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            radio.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Matches the two ringtone service actions registered in onStart but does nothing with either
     * of them.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio57095 radio;

        public SetRingtoneReceiver(Radio57095 radio) {
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev315366.app339857.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Turns audio service broadcasts into UI updates.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Radio57095 radio;

        public AudioServiceReceiver(Radio57095 radio) {
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Every broadcast is ignored unless the service is playing this activity's playlist,
            // so another list's playback cannot change these controls.
            if (radio.isServicePlayingPlaylist()) {
                if ("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED".equals(action)) {
                    // Get the service state
                    String stateName = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.STATE");
                    int playerType = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 0);

                    switch (PlaybackState.valueOf(stateName)) {
                        // Preparing shows the pause button and resets the seek bar and time to
                        // 0:00 before any position arrives.
                        case Preparing:
                            if (radio.audioService != null) {
                                radio.setTrackTitle(radio.audioService.getNowPlayingText());
                            }
                            radio.updatePlayPauseButtons(true);
                            if ((radio.positionTicker != null) && (radio.currentTimeView != null)) {
                                radio.positionTicker.stop();
                                radio.currentTimeView.setVisibility(View.VISIBLE); // In case it was hidden
                            }
                            if (radio.seekBar != null) {
                                radio.seekBar.setProgress(0);
                            }
                            radio.setCurrentTimeText("0:00");
                            break;
                        case Stopped:
                            // onStop drops the seek bar reference, so it is found again here
                            // before being reset.
                            if (radio.seekBar == null) {
                                radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                            }
                            if (radio.seekBar != null) {
                                radio.seekBar.setProgress(0);
                            }
                            radio.setCurrentTimeText("0:00");
                            radio.updatePlayPauseButtons(false);
                            if ((radio.positionTicker != null) && (radio.currentTimeView != null)) {
                                radio.positionTicker.stop();
                                radio.currentTimeView.setVisibility(View.VISIBLE); // In case it was hidden
                            }
                            // The title is blanked unless it already reads no_track, which leaves
                            // that message in place after a stop.
                            if ((radio.statusText != null) && (!radio.statusText.equals(radio.getString(R.string.no_track)))) {
                                radio.setTrackTitle("");
                            }
                            break;
                        case Playing:
                            radio.updatePlaybackUi();
                            radio.updatePlayPauseButtons(true);
                            if ((radio.positionTicker != null) && (radio.currentTimeView != null)) {
                                radio.positionTicker.stop();
                                radio.currentTimeView.setVisibility(View.VISIBLE); // In case it was hidden
                            }
                            break;
                        case Paused:
                            radio.updatePlayPauseButtons(false);
                            if (radio.positionTicker != null) {
                                radio.positionTicker.start();
                            }
                            break;
                        default:
                            break;
                    }

                    // Update the playlist ticks and highlight
                    BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED".equals(action)) {
                    // The same SEEK_POSITION value sets the seek bar progress and is formatted for
                    // the time label; without a seek bar only the label changes, and a missing
                    // extra reads as 0.
                    if (radio.seekBar != null) {
                        int position = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0);
                        radio.seekBar.setProgress(position);

                        radio.setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        int position = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0);
                        radio.setCurrentTimeText(TimeFormatter.format(position));
                    }
                } else if ("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlaying = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.NOW_PLAYING_TEXT");
                    // An empty or missing text becomes no_track; if the service is stopped and the
                    // title does not already read no_track, the text is replaced by an empty
                    // string, so a stopped player shows a blank title.
                    if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
                        nowPlaying = radio.getString(R.string.no_track);
                    } else if (
                        (radio.audioService != null) && (radio.audioService.getState() == PlaybackState.Stopped)
                    ) {
                        if ((radio.statusText != null) && (!radio.statusText.equals(radio.getString(R.string.no_track)))) {
                            nowPlaying = "";
                        }
                    }
                    radio.setTrackTitle(nowPlaying);
                } else if ("com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.mivorio.dev315366.app339857.broadcast.ERROR".equals(action)) {
                    // A service error message takes the title slot; a missing message changes
                    // nothing.
                    String message = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.ERROR_MESSAGE");
                    if (message != null) {
                        radio.setTrackTitle(message);
                    }
                }
            }
        }
    }

    /**
     * Its onReceive is empty, so any broadcast it gets has no effect.
     */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio57095 radio;

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * -1 means the theme has not been looked up yet; onCreate fills it from MenuHelper once.
     */
    int themeId = -1;

    private static boolean defaultEnabled = true;

    /**
     * Shared by every instance; onCreate asks it for the "list" entry when setting up the action
     * bar.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Vertical scroll of the track info dialog, saved in onSaveInstanceState while that dialog is
     * showing and reset through resetTrackInfoScroll.
     */
    int trackInfoScrollY;
    /**
     * These track info strings fill dialog 2 in onPrepareDialog, where a null or empty value hides
     * its heading, rule and text; all of them survive recreation through the saved-state bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Non-null only while registered; onStart registers it only when null and onStop unregisters
     * and clears it.
     */
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask2 playlistTask;
    /**
     * The item whose details dialog 3 is fetching; it is saved as "GettingTrackInfo", and a
     * restored value makes onCreate reload the playlist with a maximum age of 0.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running info task started by onPrepareDialog case 3; onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Dialog 2 is filled in onPrepareDialog only while this is true.
     */
    boolean showingTrackInfo;
    /**
     * True when the playlist comes through the playlist manager; it decides whether onStop saves,
     * whether onRestart reloads and whether a refresh action is offered.
     */
    private boolean playlistExpandable;
    /**
     * May be null until the manager's broadcast arrives, so each user of it checks for null.
     */
    Playlist playlist;
    /**
     * Looked up lazily; onStop sets it to null so the next use looks it up again.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * The last text given to setTrackTitle, kept even when no title view exists so it can be saved
     * as "StatusText" and restored.
     */
    String statusText;
    /**
     * Reloaded from PodcastPreferences on every onStart.
     */
    private PlaybackSource playerMode = PlaybackSource.STREAM;
    /**
     * One toast is reused so a new status message replaces the one on screen instead of queueing
     * behind it.
     */
    private Toast statusToast = null;

    /**
     * Set when the activity is handing over for a configuration change and cleared again on the
     * next onPause.
     */
    private boolean retainingInstance;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, where it is applied and
     * cleared.
     */
    private Parcelable savedListState;

    /**
     * Null until the options menu is created, and null when the refresh item was removed from it.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the refresh item existed, so onCreateOptionsMenu can
     * show it later.
     */
    private boolean refreshSpinnerPending;
    /**
     * When false, onCreateOptionsMenu removes the refresh item.
     */
    private boolean refreshActionNeeded;

    PendingTask pendingLoader;

    /**
     * These flags decide both which context menu entries onCreateContextMenu adds and whether
     * onContextItemSelected acts on them; as set here only sharing is on.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = false;

    /**
     * Inflated by onCreateDialog for dialog 2 and reused by onPrepareDialog and
     * onSaveInstanceState.
     */
    private View trackInfoView;

    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Null until the service connection supplies it and cleared in onDestroy, so every use checks
     * for null first.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * serviceBound and bindRequested together keep onStart from asking to bind twice; onStop
     * unbinds when either is set and clears both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    boolean cacheBound;

    /**
     * Created on the thread that creates the activity, so the track info runnables posted to it
     * run on that thread after onPrepareDialog returns.
     */
    private final Handler mainHandler = new Handler();

    boolean extraFlag = false;

    /**
     * Display rotation recorded in onCreate; -1 means it could not be read.
     */
    private int displayRotation = -1;

    /**
     * Builds "title (artist, composer, conductor)", leaving out empty parts, plus the URI when it
     * may be shown. For example, title "Song", artist "A" and conductor "C" give "Song (A, C)". An
     * item without a title falls back to its URI, and a non-empty result is wrapped in the
     * listening_to string.
     */
    private String getListeningTextValue(AudioItem item) {
        String listeningText = "";

        String title = null;
        String artist = null;
        String composer = null;
        String conductor = null;
        if (item != null) {
            title = item.getTitle();

            if ((title != null) && (title.length() > 0)) {
                listeningText = title;

                boolean haveArtist = false;
                boolean haveComposer = false;
                boolean haveConductor = false;
                artist = item.getArtist();
                // The "composer" slot takes the album field and the "conductor" slot the year
                // field, so those values are what appear in the parentheses.
                composer = item.getAlbum();
                conductor = item.getYear();
                if ((artist != null) && (artist.length() > 0)) {
                    haveArtist = true;
                }
                if ((composer != null) && (composer.length() > 0)) {
                    haveComposer = true;
                }
                if ((conductor != null) && (conductor.length() > 0)) {
                    haveConductor = true;
                }

                if (haveArtist || haveComposer || haveConductor) {
                    listeningText += " (";

                    if (haveArtist) {
                        listeningText += artist;
                        if (haveComposer) {
                            listeningText += ", " + composer;
                        }
                        if (haveConductor) {
                            listeningText += ", " + conductor;
                        }
                    } else if (haveComposer) {
                        listeningText += composer;
                        if (haveConductor) {
                            listeningText += ", " + conductor;
                        }
                    } else if (haveConductor) {
                        listeningText += conductor;
                    }

                    listeningText += ")";
                }

                // When the item asks for it, its URI is added after a space, giving for example
                // "Song (A) http-uri".
                if (item.showsUri()) {
                    if (listeningText.length() > 0) {
                        listeningText += " ";
                    }
                    listeningText += item.getUri();
                }
            } else {
                title = item.getUri();
                if ((title != null) && (title.length() > 0)) {
                    listeningText = item.getUri();
                }
            }
        }

        // An empty result stays empty rather than becoming a bare listening_to phrase, so callers
        // can tell and supply their own fallback.
        return listeningText.length() == 0 ? "" : getString(R.string.listening_to, listeningText);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker hears about the back press before super, which may finish the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play first hands this playlist to the service and syncs it, so the service plays
            // this list; the index is the current track, or 0 with no playlist, and the player
            // type is the same value onStart binds with.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", (playlist != null) ? (playlist.getCurrentIndex()) : 0);
                    intent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service is on this list it moves the track itself; otherwise only the
                // local pointer moves and the rows are redrawn, without starting playback.
                if (isServicePlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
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
                if (isServicePlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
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
                // Any mode other than SEQUENTIAL counts as on, so a click from such a mode turns
                // shuffle off.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Each click moves the repeat mode one step around the cycle OFF, ONE_TRACK,
                // ALL_TRACKS and back to OFF.
                RepeatMode mode = getRepeatMode();
                switch (mode) {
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // onCreateContextMenu stores the row position as the item id and the action as the group
        // id; an id of -1 is not one of those and goes to super.
        int trackIndex = item.getItemId();
        if (trackIndex == -1) {
            return super.onContextItemSelected(item);
        }
        // listOffset turns the row position back into a playlist index, the inverse of what
        // onCreateContextMenu does.
        trackIndex += listOffset;

        switch (item.getGroupId()) {
            // Groups 1 to 3 set the track as ringtone, notification or alarm sound; the flag is
            // checked again so a disabled action does nothing even if chosen.
            case 1:
                if (ringtoneMenuEnabled) {
                    setRingtoneFromItem(trackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                return true;
            case 2:
                if (notificationMenuEnabled) {
                    setRingtoneFromItem(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                return true;
            case 3:
                if (alarmMenuEnabled) {
                    setRingtoneFromItem(trackIndex, RingtoneManager.TYPE_ALARM);
                }
                return true;
            case 4:
                // Sharing falls back to the app title when the item yields no listening text, and
                // errors show a toast instead of starting any activity.
                if (shareMenuEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = (AudioItem) playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            String listeningText = getListeningTextValue(audioItem);
                            if (listeningText.length() == 0) {
                                listeningText = getString(R.string.listening_to, MenuHelper.getTitle(this, themeId));
                            }

                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, listeningText);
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
                return true;
            // Groups 11 and 12 download the track, with and without autoplay; live streams and
            // items that are not downloadable are skipped, and when the cache service is not bound
            // the request goes to it as a DOWNLOAD intent instead.
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = (AudioItem) playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        if (audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true); // Download and play
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                }
                return true;
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = (AudioItem) playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        if (audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false); // Download and don't autoplay
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                return true;
            case 13:
                // Cancelling needs the bound cache service; without it nothing happens.
                if ((playlist != null) && (audioCacheService != null)) {
                    AudioItem audioItem = (AudioItem) playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                return true;
            // Groups 14 and 15 both play the chosen track.
            case 14:
                playTrack(trackIndex);
                return true;
            case 15:
                playTrack(trackIndex);
                return true;
            case 16:
                // Pause and stop act only when the chosen row is the current track of the playlist
                // the service holds, and auto-resume is switched off first.
                if (audioService != null) {
                    if ((playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.syncPlaylist();
                        audioService.setAutoResume(false);

                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                return true;
            case 17:
                if (audioService != null) {
                    if ((playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.syncPlaylist();
                        audioService.setAutoResume(false);

                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                return true;
            case 18:
                // Resets saved progress to 0; if the row is the service's current track the player
                // is released first, and the rows are redrawn only when something was actually
                // changed.
                if ((audioService != null) && (playlist != null)) {
                    boolean itemChanged = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.syncPlaylist();
                        audioService.setAutoResume(false);
                        audioService.releasePlayer();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(trackIndex), 0);
                        }
                        itemChanged = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(trackIndex), 0);
                            itemChanged = true;
                        }
                    }

                    if (itemChanged) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                return true;
            case 19:
                // Deletes the cached file directly when the cache service is bound, otherwise by
                // sending it a DELETE intent.
                if (playlist != null) {
                    AudioItem audioItem = (AudioItem) playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(audioItem.getUri());
                        } else {
                            Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                return true;
            case 6:
                // The item is stored before dialog 3 opens because onPrepareDialog reads
                // pendingTrackInfoItem to start the fetch; both branches open the same dialog.
                if (playlist != null) {
                    AudioItem audioItem = (AudioItem) playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        pendingTrackInfoItem = audioItem;
                        if (audioItem.getSource().isLiveStream()) {
                            showDialog(3);
                        } else {
                            showDialog(3);
                        }
                    }
                }
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // setInflatedId(-1) leaves the inflated controls with the id from their own layout, so the
        // later findViewById calls for play, pause and stop find them.
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.radio_controls);
            musicControlsStub.setInflatedId(-1);
            View musicControlsView = musicControlsStub.inflate();
            if (musicControlsView == null) {
                musicControlsStub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView) musicControlsView.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        // parseColor throws IllegalArgumentException on a bad string, which is
                        // caught so a colour problem cannot stop onCreate.
                        trackTitleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        // Each button is looked up only if not already held, and all three send clicks to onClick.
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

        // The theme is resolved once per instance and reused by onStart for the action bar.
        if (themeId == -1) {
            themeId = MenuHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            MenuHelper.setupActionBar(actionBar, false, themeHelper.get(this, "list"));
            MenuHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio57095_background_image); // Custom image for this radio program
        }
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }

        // cacherDown records that a track-info fetch was in progress before recreation, which
        // forces a fresh playlist load below.
        boolean cacherDown = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                cacherDown = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshSpinnerPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // bindListAdapter starts track 0 only while this flag is true, so clearing it here means
        // binding alone never starts playback.
        needsServiceSync = false;
        if (!Radio57095_PlaylistManager.isLoadingOrExpanding(this)) {
            // Don't start a new task if one was already started by an earlier instance of this activity
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio57095_track_types, R.array.Radio57095_track_files);
            // For an expandable list the refresh action is offered and a saved copy up to
            // 1000*60*60*24 = 86,400,000 ms (24 hours) old is requested; a maximum age of 0 is
            // sent instead when track info was showing or being fetched.
            if (playlistExpandable) {
                refreshActionNeeded = true;
                long maxAgeMillis = 1000L * 60L * 60L * 24L; // 24 hours
                if (showingTrackInfo || cacherDown) {
                    maxAgeMillis = 0;
                }
                loadPlaylist(maxAgeMillis);
            } else {
                // A list that cannot be expanded is built directly from the resource arrays and
                // bound at once, with no broadcast round trip.
                playlist = new PlaylistBuilder(this).setPath("Radio57095/radio_playlist_339857_315366_57095")
                        .setTracks(this, R.array.Radio57095_track_files, R.array.Radio57095_track_titles, R.array.Radio57095_track_descriptions, R.array.Radio57095_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                bindListAdapter(listView);
            }
        } else {
            // A manager task from an earlier instance is still running; expandability is
            // recomputed only on a fresh start because saved state already restored it, and the
            // result arrives by broadcast once onStart registers the receiver.
            if (savedInstanceState == null) {
                refreshActionNeeded = playlistExpandable = Playlist.isExpandable(this, R.array.Radio57095_track_types, R.array.Radio57095_track_files);
            }
            // The spinner is shown again here so an expansion started by the previous instance
            // still shows progress.
            if (Radio57095_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        ActivityHook.attach(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display dpy = wm.getDefaultDisplay();
        if (dpy != null) {
            displayRotation = dpy.getRotation();
        }
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
     * the track is not a live stream and, for ringtones, the device has phone service; each failed
     * check shows its own toast, and only when all pass does SetRingtoneService get the item,
     * folder and type.
     */
    private void setRingtoneFromItem(int trackIndex, int ringtoneType) {
        String armed = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(armed)) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(trackIndex)) {
                    audioItem = (AudioItem) playlist.getItem(trackIndex);
                }

                if (audioItem != null) {
                    if (audioItem.getSource().isLiveStream()) {
                        String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast holds because only the list view is registered for context menus in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int trackIndex = info.position + listOffset;
        if ((playlist != null) && playlist.isValidIndex(trackIndex)) {
            AudioItem audioItem = (AudioItem) playlist.getItem(trackIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // The row position, not the track index, is the item id; onContextItemSelected
                // adds listOffset back, and the track info entry appears only when the item
                // exists.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs phone service, matching the check setRingtoneFromItem
            // repeats.
            if (ringtoneMenuEnabled && hasPhoneService()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationMenuEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmMenuEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareMenuEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;
        // The managed dialog mechanism calls this once per id; the per-show content is filled
        // later in onPrepareDialog.
        switch (id) {
            case 0:
                result = DialogFactory.create(this);
                break;
            case 2: // TRACK INFO
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in a field so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll position.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                result = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogOkListener(this))
                        .setOnCancelListener(new DialogCancelListener2(this))
                        .create();
                break;
            case 3: { // Getting track info
                // Indeterminate because the fetch reports no progress; the cancel listener gets
                // this activity so cancelling can act on it.
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new TrackLoadCancelListener(this));
                result = dialog;
            }
            break;
            default:
                result = super.onCreateDialog(id);
                break;
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share action provider gets its intent once here, so it reflects the track playing
        // when the menu is created.
        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareAction = (ShareActionProvider) item.getActionProvider();
                shareAction.setShareHistoryFileName("share_history.xml");
                Intent intent = createShareIntent();
                shareAction.setShareIntent(intent);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        // Once the refresh item exists, a spinner requested earlier through refreshSpinnerPending
        // is shown.
        if (refreshActionNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshSpinnerPending) {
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
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        AudioService audioService = this.audioService;
        // The info task is cancelled and the pending item cleared so no fetch outlives the
        // activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;

        this.audioService = null;

        // Both drawables are cleared and the reference dropped so the background image is released
        // with the activity.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView parent, View view, int position, long id) {
        int trackIndex = position + listOffset;
        // Rows mapping to a negative index after adding listOffset are ignored.
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }

        super.onListItemClick(parent, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first so the rebind after expansion, which reads
                // listIndex and listTop, puts the list back where it was.
                saveListPosition();
                expandPlaylist();
                result = true;
                break;
            case R.id.repeat_mode_all:
                // The repeat items count as handled only with a playlist; otherwise they go on to
                // MenuHelper and super.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            // The shuffle items leave result false, so MenuHelper.handleOptionsItem and super also
            // see them after the mode is changed.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.share:
                startActivity(createShareIntent());
                result = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;
        }
        // Items this switch did not claim go to MenuHelper first, and only then to super.
        if (!result) {
            if (MenuHelper.handleOptionsItem(this, item)) {
                return true;
            }
        }

        return result || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();

        // Saving on every pause keeps the scroll position and current track in preferences for the
        // next bindListAdapter.
        saveListPosition();

        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2: // TRACK INFO
                // Each section's heading, rule and text are shown together when its string is
                // non-empty and hidden together otherwise; the title instead gets a
                // track_has_no_title placeholder.
                if (showingTrackInfo && (trackInfoView != null)) {
                    TextView textView;
                    View headingView;
                    View ruleView;

                    textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    headingView = trackInfoView.findViewById(R.id.artist_heading);
                    ruleView = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (ruleView != null) {
                            ruleView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (ruleView != null) {
                            ruleView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(R.id.album_heading);
                    ruleView = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (ruleView != null) {
                            ruleView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (ruleView != null) {
                            ruleView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(R.id.year_heading);
                    ruleView = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (ruleView != null) {
                            ruleView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (ruleView != null) {
                            ruleView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    ruleView = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (ruleView != null) {
                            ruleView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (ruleView != null) {
                            ruleView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(R.id.description_heading);
                    ruleView = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (ruleView != null) {
                            ruleView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted to the scroll view's own queue rather than
                                // done at once, so it runs after this preparation finishes.
                                scrollView.post(new ScrollToRunnable3(this, scrollView));
                            }
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (ruleView != null) {
                            ruleView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 3: // Getting track info
                AudioItem audioItem = pendingTrackInfoItem;
                if (audioItem != null) {
                    // Live streams go to ArtTask with the stream URL; other items go to
                    // MetadataTask for assets or FileTrackInfoTask for files, and each callback
                    // gets the item.
                    if (audioItem.getSource().isLiveStream()) {
                        pendingTrackInfoItem = audioItem;

                        StreamInfoCallback callback = new StreamInfoCallback(this, audioItem);
                        ArtTask newTask = new ArtTask(callback);
                        trackInfoTask = newTask;
                        String url = audioItem.getUri();
                        newTask.execute(url);
                    } else {
                        pendingTrackInfoItem = audioItem;
                        TrackInfoCallback2 callback = new TrackInfoCallback2(this, audioItem);
                        if (audioItem.isAsset()) {
                            MetadataTask newTask = new MetadataTask(callback);
                            trackInfoTask = newTask;

                            try {
                                String path = audioItem.getUri();
                                // An asset path gets the playlist folder in front when there is
                                // one, e.g. folder "radio" and URI "a.mp3" open "radio/a.mp3".
                                String folder = playlist != null ? playlist.getFolder() : null;
                                if ((folder != null) && (!"".equals(folder))) {
                                    path = folder + "/" + path;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(path);
                                newTask.execute(afd);
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                                if (mainHandler != null) {
                                    mainHandler.post(new TrackStartRunnable(this, audioItem));
                                }
                            }
                        } else {
                            FileTrackInfoTask newTask = new FileTrackInfoTask(callback);
                            trackInfoTask = newTask;
                            String path = audioItem.getUri();
                            newTask.execute(path);
                        }
                    }
                } else {
                    // With no pending item there is nothing to fetch, so an error runnable is
                    // posted instead.
                    if (mainHandler != null) {
                        mainHandler.post(new TrackInfoErrorRunnable2(this));
                    }
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only managed playlists reload: an EXPANDED status expands again and a SAVED status loads
        // a copy up to 24 hours old, 1000*60*60*24 = 86,400,000 ms, which fits in an int.
        if (playlistExpandable) {
            ActivityTracker.onRestart();

            PlaylistStatus status = Radio57095_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAgeMillis = 1000 * 60 * 60 * 24; // 24 hours
                loadPlaylist(maxAgeMillis);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, which applies it to the list view and clears it.
        savedListState = savedInstanceState.getParcelable("listState");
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
        // Marks a configuration-change handover; onPause clears the flag.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys must match the names onCreate and onRestoreInstanceState read back; the
        // pending item is written only when present, and the scroll offset only while the info
        // dialog is showing.
        savedListState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", savedListState);
        if (pendingTrackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshSpinnerPending);
        savedInstanceState.putBoolean("NeedRefreshAction", refreshActionNeeded);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        MenuHelper.updateActionBar(getSupportActionBar(), themeId);

        // Read on every start so a preference changed elsewhere takes effect here.
        playerMode = PodcastPreferences.getPlayMode(this);
        if (!serviceBound) {
            // Only request a bind if one wasn't already requested
            if (!bindRequested) {
                bindRequested = true;
                // The bind uses a START action intent with the same player type value that Play
                // sends.
                Intent intent = new Intent("com.mivorio.dev315366.app339857.audio.action.START", null, this, AudioService.class);
                intent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 3);
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
        }

        // Each receiver is created and registered only when its field is null, matching onStop,
        // which unregisters and clears it.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app339857.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev315366.app339857.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339857.Radio57095.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app339857.Radio57095.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app339857.Radio57095.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev315366.app339857.Radio57095.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev315366.app339857.Radio57095.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, intentFilter);
            }
        }

        // Broadcasts sent while the activity was stopped never reached it, so the controls are
        // refreshed from the service now.
        updatePlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Managed playlists are saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Radio57095_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (playlistTask != null) {
            playlistTask.cancel(true);
            playlistTask = null;
        }

        // Unbinding is done when a bind was only requested too, because bindService already took
        // the connection even if it has not connected yet.
        if (serviceBound || bindRequested) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false; // We can re-request the bind now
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

        // Dropping these views forces them to be found again; a null trackTitleView also makes
        // updatePlaybackUi set the title from the service.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

    /**
     * Started when playback pauses and stopped on Preparing, Playing and Stopped; it reports
     * through a PositionUpdateListener given this activity.
     */
    ProgressTicker positionTicker = new ProgressTicker(new PositionUpdateListener(this));

    /**
     * updatePlaybackUi posts this to the time view one second later while the service is playing.
     */
    Runnable positionRunnable = new Radio57095PositionRunnable(this);

    // Bridges the helpers call, with the meanings of Radio57096's bridges.
    static void clearPendingTrack(Radio57095 radio) { radio.pendingTrackInfoItem = null; }
    static void clearTrackInfoTask(Radio57095 radio) { radio.trackInfoTask = null; }
    static void resetTrackInfoScroll(Radio57095 radio) { radio.trackInfoScrollY = 0; }
    /**
     * False when the cache service is not bound or the URI is empty; otherwise it checks that the
     * cache path for the URI exists as a file.
     */
    static boolean hasCachedCopy(Radio57095 radio, String uri) { return radio.isTrackCached(uri); }
    /**
     * Always starts from the first track, index 0.
     */
    static void playFirstTrack(Radio57095 radio) { radio.playTrack(0); }
    static void showElapsedTime(Radio57095 radio, String s) { radio.setCurrentTimeText(s); }

    final boolean isServicePlayingPlaylist() {
        // Both the service and the playlist must exist, and the service's list must count as the
        // same playlist; most playback UI updates are gated on this.
        return ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())));
    }

    // True if the cache service has a downloaded file for this URI
    private boolean isTrackCached(String uri) {
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Reads the preferences file shared with the other audio screens; with nothing stored it is
     * OFF, and a stored name that is not a RepeatMode makes valueOf throw.
     */
    private RepeatMode getRepeatMode() {
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            return RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        return RepeatMode.OFF;
    }

    /**
     * A stored preference wins; without one the local playlist's mode is used, then the service's,
     * then SEQUENTIAL; e.g. no preference and no playlist but a service in SHUFFLE gives SHUFFLE.
     */
    final PlaylistMode getPlaylistMode() {
        String savedMode = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode result = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (result == null) {
            if (playlist != null) {
                result = playlist.getPlaylistMode();
            } else if (audioService != null) {
                result = audioService.getPlaylistMode();
            } else {
                // Default to sequential
                result = PlaylistMode.SEQUENTIAL;
            }
        }
        return result;
    }

    /**
     * The manager answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the latter
     * makes the receiver call expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57095.PlaylistManager.action.LOAD", null, this, Radio57095_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57095_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57095.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio57095_PlaylistManager.class);

        // An empty playlist with only path, modes and owner is handed to the manager through its
        // static setter, and the intent carries only resource ids for it to fill from; the
        // receiver picks it up on PLAYLIST_EXPANDED.
        Playlist newPlaylist = new PlaylistBuilder(this).setPath("Radio57095/radio_playlist_339857_315366_57095")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (newPlaylist != null) {
            Radio57095_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILES_RES_ID", R.array.Radio57095_track_files);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio57095_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio57095_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio57095_track_types);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57095_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until the receiver hides it on PLAYLIST_EXPANDED or on an
            // ERROR_EXPANDING error.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // With no new playlist the adapter is rebound to the current one so the list and
            // scroll position still come back.
            bindListAdapter(getListView()); // Re-bind to the current copy

        }
    }

    /**
     * The mode goes to the local playlist, to whatever playlist the service holds and to
     * preferences, so the service keeps it whichever list it plays; commit writes synchronously.
     */
    private void setPlaylistMode(PlaylistMode newMode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(newMode);
        }

        Playlist inUsePlaylist = null;
        AudioService theService = audioService;
        if (theService != null) {
            inUsePlaylist = theService.getPlaylist();
        }
        if (inUsePlaylist != null) {
            inUsePlaylist.setPlaylistMode(newMode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Sets the mode on the service, the local playlist and preferences, so getRepeatMode returns
     * it later; an empty or null message shows no toast.
     */
    private void setRepeatMode(RepeatMode newMode, String message) {
        AudioService service = audioService;
        if (service != null) {
            service.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Created once with empty text and then re-texted, so rapid messages replace each other on one
     * toast.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57095.PlaylistManager.action.SAVE", null, this, Radio57095_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57095_playlist.json");
        // The intent does not carry the playlist, so it is placed in the manager's static before
        // the service starts; a null playlist is passed on as it is.
        Radio57095_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Added to every row position to get a playlist index; at its default of 0 row and track
     * numbers are the same.
     */
    private int listOffset;

    private void saveListPosition() {
        // Saves the first visible row and its pixel offset, e.g. row 5 scrolled 30 px up is stored
        // as listIndex 5 and listTop -30, which setSelectionFromTop restores.
        int index = getListView().getFirstVisiblePosition();
        int top = 0;
        View itemView = getListView().getChildAt(0);
        if (itemView != null) {
            top = itemView.getTop();
        }
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                // Player state and current track are written only when there is a playlist.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    private void updatePlayPauseButtons(boolean isPlaying) {
        // The pause button shows only when the service is playing this activity's own list;
        // otherwise play shows, so exactly one of the two is visible once both are found.
        isPlaying = isPlaying && isServicePlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    boolean needsServiceSync;

    private void bindListAdapter(ListView listView) {
        if (listView != null) {
            // The adapter is created on the first bind and afterwards just given the new playlist,
            // which keeps the same adapter on the list.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio57095));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Scroll position comes from the values saveListPosition stored, with 0 and 0 when
            // none exist.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);

            }

            // When sync is pending, track 0 starts if the service is stopped or paused on another
            // list; the flag is then cleared so this happens at most once.
            if (needsServiceSync && (playlist != null) && (audioService != null)) {
                boolean servicePlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                boolean playlistComplete = audioService.isStopped();
                if (playlistComplete || (audioService.isPaused() && !servicePlayingPlaylist)) {
                    playTrack(0);
                }
                needsServiceSync = false;
            }
        }
    }

    private ServiceConnection playerConnection = new Radio57095PlayerServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection4(this);

    /**
     * Only the ringtone, notification and alarm types are accepted; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeLabel(int ringtoneType) {
        String result = null;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return result;
    }

    private boolean hasPhoneService() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager is treated as a device with phone service.
        return (telephony == null) || (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private Intent createShareIntent() {
        String listeningText = "";
        // While the service is active the share text is its now-playing text, skipped when it
        // reads no_track, plus the current URI when shown; otherwise it comes from the playlist's
        // current item, and with neither the app title is used.
        if ((audioService != null) && audioService.isActive()) {
            String title = audioService.getNowPlayingText();
            if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
                listeningText = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.showsUri()) {
                if (listeningText.length() > 0) {
                    listeningText += " ";
                }
                listeningText += item.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            listeningText = getListeningTextValue(playlist.getCurrentItem());
        }

        if (listeningText.length() == 0) {
            listeningText = getString(R.string.listening_to, MenuHelper.getTitle(this, themeId));
        }

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);

        return shareIntent;
    }

    private void showRefreshProgress() {
        // Without the menu item yet, the request is remembered in refreshSpinnerPending so
        // onCreateOptionsMenu can show it.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshSpinnerPending = false;
        } else {
            refreshSpinnerPending = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // The pending flag is cleared too, so a later menu creation does not bring the spinner
        // back.
        refreshSpinnerPending = false;
    }

    final void updatePlaybackUi() {
        // Nothing changes unless the service plays this playlist; the title is set only when
        // trackTitleView is null, as after onStop or playTrack, and a position of -1 shows 0:00.
        if ((audioService != null) && isServicePlayingPlaylist()) {
            if (audioService.isActive()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    setCurrentTimeText("0:00");
                }
                // While playing, positionRunnable is posted one second later to keep the elapsed
                // time moving.
                if (audioService.isPlaying() && (currentTimeView != null)) {
                    currentTimeView.postDelayed(positionRunnable, 1000);
                }
            } else {
                setCurrentTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private TextView trackTitleView;

    private void setTrackTitle(String text) {
        // statusText is set even without a view so the title survives instance saving.
        statusText = text;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    private void playTrack(int trackIndex) {
        if (playlist != null) {
            // The local playlist moves first, but the item itself is fetched through the list
            // adapter.
            playlist.setCurrentIndex(trackIndex);
        }

        AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);
        if (audioItem != null) {
            // Start the audio service playing this audio in the list
            if (audioService != null) {
                // The service gets this playlist and the track index, with auto-resume off, before
                // the play intent is sent.
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setAutoResume(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", trackIndex);

                startService(intent);

                // Clearing the title view makes the next updatePlaybackUi take the title from the
                // service.
                trackTitleView = null;

                // If not yet bound, the play intent itself is used to bind; otherwise the UI
                // updates at once.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    private void applyPlaylist(Playlist newPlaylist) {
        if ((audioService != null) && (newPlaylist != null)) {
            // If the service is already playing an equivalent playlist, keep its position wherever possible

            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service's list neither matches this.playlist nor counts as the same as
                // newPlaylist, the method returns and the service is left untouched.
                if (!servicePlaylist.matches((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // The service's index is kept when its item is the service's current item;
                    // otherwise the current item is searched in newPlaylist by item and then by
                    // URI, e.g. index 4 holding another item while the current URI sits at 2 gives
                    // index 2.
                    int servicePosition = servicePlaylist.getCurrentIndex(); // Assume it already is pointing to the right place
                    if ((servicePosition == -1) || !AudioItem.isSameItem(servicePlaylist.getItem(servicePosition), audioService.getCurrentItem())) {
                        // It wasn't pointing to the right place, so try to find one that matches
                        AudioItem audioItem = audioService.getCurrentItem();
                        servicePosition = -1;
                        if (audioItem != null) {
                            servicePosition = newPlaylist.indexOf(audioItem);
                            if (servicePosition == -1) {
                                servicePosition = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        }
                    }
                    // An index of -1 or one outside newPlaylist leaves the new list's own current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(servicePosition)) {
                        newPlaylist.setCurrentIndex(servicePosition);
                    }
                }
                // The new list takes the service's playback state so row highlighting matches what
                // is actually playing.
                newPlaylist.setPlaybackState(audioService.getState());
            }

            // Reached when the service had no playlist or a matching one; the service then
            // switches to the new list and syncs with it.
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }
}
