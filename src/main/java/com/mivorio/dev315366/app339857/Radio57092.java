/*
 * Runs a list screen for one fixed radio playlist. It builds the playlist from resource arrays, or
 * has Radio57092_PlaylistManager load, expand and save it as a JSON file, and shows it through a
 * PlaylistAdapter. Playback goes through a bound AudioService: clicks, context menu entries and
 * option items start service intents, and the service reports back through STATE_CHANGED,
 * POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED and ERROR broadcasts that update the title, the
 * elapsed time and the play/pause buttons. The activity and its nested receivers share the
 * playlist, audioService and flag fields. onStart binds the service and registers the receivers,
 * and onStop saves the playlist, unbinds and unregisters them, so every broadcast path assumes
 * that start/stop pairing.
 */
package com.mivorio.dev315366.app339857;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

/**
 * onClick serves the controls bar: onCreate registers it on the play, pause and stop buttons, and
 * it also dispatches prev, next, shuffle and repeat ids. The static nested receivers keep a
 * reference to this activity and read and write its package-level fields directly, so those fields
 * are part of their contract.
 */
public class Radio57092 extends SherlockListActivity
    implements View.OnClickListener
{

    /**
     * Created once in the static initializer and shared by every instance; onCreate passes it to
     * MenuHelper.setupActionBar with the key "list".
     */
    private static ThemeHelper themeHelper;
    /**
     * Inflated only when dialog 2 is first created. onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset, so both check it for null.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog. It is saved under TrackInfoScrollY only while that
     * dialog is showing, and read back in onCreate with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * Together with the next five fields, holds the text of the track info dialog. Each field is
     * saved and restored under its own TrackInfo* bundle key, and onPrepareDialog hides a row's
     * heading, divider and text when its field is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched. Group 6 of the context menu sets it before
     * showDialog(3), onPrepareDialog(3) starts the matching task for it, and onSaveInstanceState
     * stores it as GettingTrackInfo so that onCreate knows a fetch was under way.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Task started by onPrepareDialog(3); onDestroy cancels it with interruption.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Result of Playlist.isExpandable for this screen's track arrays. When true, the playlist goes
     * through the manager's load and expand steps, onRestart reloads it and onStop saves it; when
     * false, onCreate builds it straight from the arrays.
     */
    private boolean playlistExpandable;
    /**
     * When true, updateListAdapter starts track 0 once the service is bound and idle. The flag
     * clears only in that branch, so a call made before binding leaves it set for a later try.
     */
    boolean needsPlaylistSync;
    private boolean retainingConfig;
    /**
     * List scroll state taken in onRestoreInstanceState and applied once in onResume, then set to
     * null so it is not applied twice.
     */
    private Parcelable savedListState;
    /**
     * Refresh menu entry, null until onCreateOptionsMenu runs and whenever needRefreshAction
     * removes it.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that a refresh spinner was asked for before the menu existed; onCreateOptionsMenu
     * shows it once refreshMenuItem is known.
     */
    private boolean refreshInProgress;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh entry; set true whenever the playlist
     * can be expanded.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Starts at -1, which tells onCreate to fetch a value from MenuHelper.getThemeId. The value is
     * then passed to MenuHelper for the action bar theme and for the fallback share title.
     */
    int currentListItem = -1;
    /**
     * Added to every list row position to turn it into a playlist index, both for row clicks and
     * in the context menu.
     */
    private int listOffset;
    /**
     * Current playlist of this screen. onCreate replaces it when it builds the list directly, and
     * PlaylistManagerReceiver replaces it on each load or expand broadcast.
     */
    Playlist playlist;
    PlaylistLoadTask fetchInfoTask;
    /**
     * Found lazily by the Stopped handler and set to null in onStop, so a restarted activity looks
     * it up again.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    String statusText;
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    boolean serviceBound;
    AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private CacheRefreshTask playlistExpandTask;
    private PlaybackSource playerType = PlaybackSource.STREAM;
    /**
     * A single Toast reused by showToast, so quick shuffle and repeat taps replace the text of the
     * visible message instead of queueing new ones.
     */
    private Toast toast;
    /**
     * True while the playback connection is up. playTrack binds only when it is false.
     */
    boolean serviceConnected;
    /**
     * Set as soon as bindService is called, so onStart does not bind a second time before the
     * connection callback arrives. onStop resets it together with serviceConnected.
     */
    private boolean serviceBinding;
    /**
     * Together with the next four flags, set by the constructor: ringtone, notification and alarm
     * off, share on and the share provider off. They gate which context menu entries and menu
     * actions exist.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    private boolean shareProviderEnabled;
    boolean pendingRefresh;
    /**
     * Main-thread handler used by onPrepareDialog to post its error work, so that work runs after
     * the dialog preparation returns.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Display rotation captured in onCreate, or -1 when no display is available.
     */
    private int displayRotation = -1;
    private ServiceConnection audioServiceConnection;
    private ServiceConnection audioCacheServiceConnection;
    /**
     * Ticker driven by Radio57092BlinkRunnable. The Paused state starts it, and Preparing, Stopped
     * and Playing stop it.
     */
    ProgressTicker progressUpdater;
    /**
     * Posted on the time view one second ahead by updateNowPlaying while the service is playing.
     */
    Runnable positionRunnable;

    // Members the helpers call; the same jobs as the bridges in Radio57096 and Radio57101.
    static String formatTime(int position) { return TimeFormatter.format(position); }
    static boolean refreshSeekState() { return true; }
    static boolean autoResume() { return false; }
    static void clearPendingTrack(Radio57092 radio) { radio.pendingTrackInfoItem = null; }
    static void resetTrackInfoScroll(Radio57092 radio) { radio.trackInfoScrollY = 0; }
    static void clearTrackInfoTask(Radio57092 radio) { radio.trackInfoTask = null; }
    static void showElapsedTime(Radio57092 radio, String text) { radio.setElapsedTime(text); }
    static void startTimeBlink(Radio57092 radio) { radio.progressUpdater.start(); }
    static void playFirstTrack(Radio57092 radio) { radio.playTrack(0); }
    static void clearPendingRefresh(Radio57092 radio) { radio.needsPlaylistSync = false; }
    static void clearPendingTask(Radio57092 radio) { radio.fetchInfoTask = null; }

    /**
     * Builds the share and "listening to" text for one item. With title "Intro", artist "Band" and
     * album "Live" the argument becomes "Intro (Band, Live)", and the item's URI follows after a
     * space when showsUri() is true. An empty title falls back to the bare URI, and a null item or
     * missing URI gives "" inside the listening_to format.
     */
    private String getListeningText(AudioItem item)
    {
        String title = "";
        if (item != null)
        {
            title = item.getTitle();
            if (title == null || title.length() <= 0)
            {
                title = item.getUri();
                if (title != null && title.length() > 0)
                    title = item.getUri();
                else
                    title = "";
            }
            else
            {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Only the parts that are present are joined with ", ". For example title "Intro",
                // artist "Band", year "1999" and no album give "Intro (Band, 1999)", an album
                // alone gives "Intro (Live)", and with none of the three no parentheses are added.
                if (hasArtist || hasAlbum || hasYear)
                {
                    title = title + " (";
                    if (hasArtist)
                    {
                        title = title + artist;
                        if (hasAlbum)
                            title = title + ", " + album;
                        if (hasYear)
                            title = title + ", " + year;
                    } else
                    if (hasAlbum)
                    {
                        title = title + album;
                        if (hasYear)
                            title = title + ", " + year;
                    } else
                    if (hasYear)
                        title = title + year;
                    title = title + ")";
                }
                // The URI is appended even when no parenthesised part was added, giving "Intro"
                // followed by a space and the URI.
                if (item.showsUri())
                {
                    if (title.length() > 0)
                        title = title + " ";
                    title = title + item.getUri();
                }
            }
        }
        // Returns a plain "" for an empty title instead of a formatted listening_to string, so
        // callers can test for length zero and supply their own MenuHelper fallback.
        return title.length() == 0 ? "" : getString(R.string.listening_to, new Object[] {
            title
        });
    }

    /**
     * Checks, in order, that external storage reports "mounted", that a playlist exists, that the
     * position maps to an item and that the item is not a live stream. Only then does it hand the
     * item, the playlist folder and the type to SetRingtoneService. Each failed check shows its
     * own long toast, and nothing is started.
     */
    private void setAsRingtone(int position, int ringtoneType)
    {
        if ("mounted".equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem item = null;
                if (playlist.isValidIndex(position))
                    item = playlist.getItem(position);
                if (item != null)
                {
                    // For the live stream and no-storage messages, getTypeLabel turns the type
                    // into its label, so ringtoneType must be 1, 2 or 4 here or those paths throw.
                    if (item.getSource().isLiveStream())
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] {
                            getTypeLabel(ringtoneType)
                        }), Toast.LENGTH_LONG).show();
                    else
                    if (!isPhoneIdle() && ringtoneType == 1)
                    {
                        // Reached only for type 1 when isPhoneIdle is false, that is, when the
                        // device reports PHONE_TYPE_NONE. Notification and alarm requests skip
                        // this check.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else
                    {
                        // The service gets the item, the playlist folder and the type as extras.
                        // Its outcome comes back as a RINGTONE_SET or ERROR broadcast, which
                        // SetRingtoneReceiver listens for.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] {
                getTypeLabel(ringtoneType)
            }), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks Radio57092_PlaylistManager to load the saved JSON playlist, passing maxAge as
     * MAX_AGE_MILLISECS. The answer arrives later as PLAYLIST_LOADED, which installs the playlist,
     * or PLAYLIST_NOT_LOADED, which makes the receiver call expandPlaylist.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57092.PlaylistManager.action.LOAD", null, this, Radio57092_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57092_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter the first time and afterwards only swaps its playlist, which keeps the
     * ListView's adapter object stable. It then restores the listIndex/listTop scroll position
     * written by savePlaybackPosition and may autoplay track 0. It does nothing at all when
     * listView is null.
     */
    private void updateListAdapter(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio57092));
            else
            {
                PlaylistAdapter pa = (PlaylistAdapter)getListAdapter();
                if (pa != null)
                    pa.setPlaylist(playlist);
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null)
            {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                // Reapplies the first visible row and its pixel offset. For example, listIndex 12
                // and listTop -30 put row 12 at the top, scrolled 30 pixels up.
                getListView().setSelectionFromTop(index, top);
            }
            if (needsPlaylistSync && playlist != null)
                if (audioService != null)
                {
                    boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // && binds tighter than ||, so this plays when the service is active, or when
                    // it is stopped on a different playlist. A service stopped on this same
                    // playlist gets no autoplay.
                    boolean canPlayNow = audioService.isActive() || audioService.isStopped() && !isSamePlaylist;
                    if (canPlayNow)
                        playTrack(0);
                    needsPlaylistSync = false;
                }
        }
    }

    // Hands the new playlist to the service, keeping its current track when the service already plays the same playlist.
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null)
            {
                // When the service holds a different object with the same content, its current
                // track is carried into the new playlist. The lookup is by item first and by URI
                // second. If neither matches, the index stays -1 and the new playlist keeps its
                // own current index.
                if (!oldPlaylist.matches(playlist))
                {
                    if (!oldPlaylist.isSamePlaylist(newPlaylist))
                        return;
                    // Example: the old playlist's current index is 3 and its item equals the
                    // service's current item, so 3 is kept. Otherwise the service's item is looked
                    // up in the new playlist, first by item and then by URI.
                    int currentIndex = oldPlaylist.getCurrentIndex();
                    if (currentIndex == -1 || !AudioItem.isSameItem(oldPlaylist.getItem(currentIndex), audioService.getCurrentItem()))
                    {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null)
                        {
                            currentIndex = newPlaylist.indexOf(item);
                            if (currentIndex == -1)
                                currentIndex = newPlaylist.indexOfUri(item.getUri());
                        } else
                        {
                            currentIndex = -1;
                        }
                    }
                    // A missing match leaves -1, which fails isValidIndex, so the new playlist's
                    // own current index stays in place.
                    if (newPlaylist.isValidIndex(currentIndex))
                        newPlaylist.setCurrentIndex(currentIndex);
                }
                // The service's playback state is copied whenever the service had a playlist,
                // including when matches() skipped the index carry-over.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // Runs even when the service had no playlist, so a freshly bound service always
            // receives the new one.
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    /**
     * Applies the mode to this screen's playlist and to the service's playlist. It then stores
     * mode.name() as PLAYLIST_MODE, which getPlaylistMode reads before anything else, so the
     * stored choice wins on every later load. A null or empty message shows no toast, which is how
     * the option menu items stay silent.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage)
    {
        if (playlist != null)
            playlist.setPlaylistMode(mode);
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null)
            servicePlaylist.setPlaylistMode(mode);
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE);
        if (preferences != null)
        {
            android.content.SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                // commit() writes synchronously, so a getPlaylistMode call right after this sees
                // the new value.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0)
            showToast(toastMessage);
    }

    /**
     * Sets the service first and then the playlist, and stores REPEAT_MODE. That stored value
     * drives the repeat button's cycle in onClick and is reapplied by PlaylistManagerReceiver
     * after every load or expand.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage)
    {
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.setRepeatMode(mode);
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE);
        if (preferences != null)
        {
            android.content.SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0)
            showToast(toastMessage);
    }

    /**
     * Empty or null messages are ignored. The Toast is made once and only its text changes
     * afterwards.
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
     * Shows the pause button only when playing is true and the service holds this playlist; in
     * every other case the play button shows. For example, playing=true while the service plays
     * another playlist still shows play. Both buttons are looked up lazily.
     */
    private void updatePlayPauseButtons(boolean playing)
    {
        boolean buttons = playing && isPlayingThisPlaylist();
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            if (buttons)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
        {
            if (buttons)
            {
                pauseButton.setVisibility(View.VISIBLE);
                return;
            }
            pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * False when the cache service is not bound or the URI is null or empty; otherwise it checks
     * for a file at the cache path the service gives for that URI.
     */
    boolean isCached(String uri)
    {
        return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Expects the list adapter to be set, because it reads the item through getListAdapter().
     * Nothing is sent unless the item and audioService are both non-null. The playlist is pushed
     * to the service and auto-resume turned off before the play intent, so the service starts the
     * chosen index from the current list.
     */
    private void playTrack(int index)
    {
        if (playlist != null)
            playlist.setCurrentIndex(index);
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached title view makes the next updateNowPlaying reload the
            // now-playing text, since it sets the title only while trackTitleView is null.
            trackTitleView = null;
            if (!serviceConnected)
            {
                serviceBinding = true;
                // The same play intent is used for binding, so a service that is not connected is
                // created and bound in one step.
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            } else
            {
                updateNowPlaying();
            }
        }
    }

    private void setTrackTitle(String title)
    {
        // statusText is also what onSaveInstanceState stores and what the Stopped and now-playing
        // handlers compare against no_track.
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    private void setElapsedTime(String time)
    {
        if (currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(time);
    }

    /**
     * Maps 1 to the ringtone label, 2 to the notification sound label and 4 to the alarm sound
     * label. Any other value throws IllegalArgumentException, so callers must pass one of the
     * three types used by onContextItemSelected.
     */
    private String getTypeLabel(int ringtoneType)
    {
        String ret;
        switch (ringtoneType)
        {
        case 1:
            ret = getString(R.string.ringtone);
            break;
        case 2:
            ret = getString(R.string.notification_sound);
            break;
        case 4:
            ret = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return ret;
    }

    /**
     * Builds a playlist descriptor without setTracks, because the track arrays travel in the
     * intent as resource IDs. It puts the descriptor in the manager's static slot and sends EXPAND
     * with SAVE_AFTER_EXPANDING. The expanded result arrives as PLAYLIST_EXPANDED, which installs
     * it and hides the spinner started here.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57092.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio57092_PlaylistManager.class);
        Playlist currentPlaylist = (new PlaylistBuilder(this)).setPath("Radio57092/radio_playlist_339857_315366_57092").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (currentPlaylist != null)
        {
            // The descriptor goes through this static slot because the intent carries only
            // resource IDs and the filename.
            Radio57092_PlaylistManager.setCurrentPlaylist(currentPlaylist);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILES_RES_ID", R.array.Radio57092_track_files);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio57092_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio57092_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio57092_track_types);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57092_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // When building fails, the existing playlist is bound again so the list still shows
            // something.
            updateListAdapter(getListView());
        }
    }

    /**
     * Looks for the mode in this order: the stored PLAYLIST_MODE, this screen's playlist, the
     * service's playlist, and finally SEQUENTIAL. A stored name that is not a PlaylistMode
     * constant makes valueOf throw IllegalArgumentException.
     */
    final PlaylistMode getPlaylistMode()
    {
        String savedMode = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (mode == null)
        {
            if (playlist != null)
                mode = playlist.getPlaylistMode();
            else
            if (audioService != null)
                mode = audioService.getPlaylistMode();
            else
                mode = PlaylistMode.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * Saves the first visible row and the top pixel offset of its view, or 0 when the list has no
     * children. updateListAdapter restores both. The player state and current track are also saved
     * when a playlist exists.
     */
    private void savePlaybackPosition()
    {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = v != null ? v.getTop() : 0;
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null)
        {
            android.content.SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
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
     * Compares playlist content, not playback, so it is true for a paused or stopped service that
     * holds the same playlist. Every broadcast handler and the prev/next buttons are gated by it.
     */
    final boolean isPlayingThisPlaylist()
    {
        boolean isActive = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
        return isActive;
    }

    /**
     * True when there is no TelephonyManager or when the phone type is anything other than
     * PHONE_TYPE_NONE. It decides whether the ringtone entry is offered and whether a type-1
     * request is refused.
     */
    private boolean isPhoneIdle()
    {
        TelephonyManager telephony = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks the share text in this order: the service's now-playing text (skipped when it equals
     * no_track) with the URI added for showsUri items, then the playlist's current item through
     * getListeningText, then the MenuHelper title. The service branch is taken only while the
     * service is active. The result is a plain-text ACTION_SEND intent.
     */
    private Intent createShareIntent()
    {
        String listeningTo = "";
        if (audioService != null && audioService.isActive())
        {
            String name = audioService.getNowPlayingText();
            if (name != null && name.length() > 0 && !name.equals(getString(R.string.no_track)))
                listeningTo = getString(R.string.listening_to, new Object[] {
                    name
                });
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.showsUri())
            {
                if (listeningTo.length() > 0)
                    listeningTo = listeningTo + " ";
                listeningTo = listeningTo + currentItem.getUri();
            }
        } else
        if (playlist != null && playlist.getCurrentIndex() != -1)
            listeningTo = getListeningText(playlist.getCurrentItem());
        if (listeningTo.length() == 0)
            listeningTo = getString(R.string.listening_to, new Object[] {
                MenuHelper.getTitle(this, currentListItem)
            });
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
        return shareIntent;
    }

    /**
     * With the menu item present, the spinner view goes in at once and the deferred flag clears.
     * Before the menu exists, only refreshInProgress is set, and onCreateOptionsMenu acts on it.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else
        {
            refreshInProgress = true;
        }
    }

    /**
     * Clears both the spinner view and the deferred flag, so a spinner asked for before the menu
     * existed is dropped as well.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        refreshInProgress = false;
    }

    /**
     * Does nothing unless the service holds this playlist. While the service is active it
     * refreshes the title (only when trackTitleView is null), the elapsed time ("0:00" when the
     * position is -1) and, while playing, posts positionRunnable one second ahead. An inactive
     * service just shows "0:00". The buttons follow isPlaying in both cases.
     */
    final void updateNowPlaying()
    {
        if (audioService != null && isPlayingThisPlaylist())
        {
            if (audioService.isActive())
            {
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                int pos = audioService.getPosition();
                if (pos != -1)
                    setElapsedTime(TimeFormatter.format(pos));
                else
                    setElapsedTime("0:00");
                if (audioService.isPlaying() && currentTimeView != null)
                    currentTimeView.postDelayed(positionRunnable, 1000L);
            } else
            {
                setElapsedTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    final void savePlaylist()
    {
        // The SAVE intent carries only the filename; the playlist itself is placed in the
        // manager's static slot just before the service is started.
        Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57092.PlaylistManager.action.SAVE", null, this, Radio57092_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57092_playlist.json");
        Radio57092_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed()
    {
        // ActivityTracker is told before super, which may finish the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Null views are ignored. Each id branch returns on its own, so exactly one action runs per
     * click.
     */
    @Override
    public void onClick(View v)
    {
        if (v == null)
            return;
        int id = v.getId();
        if (id == R.id.play)
        {
            if (audioService != null)
            {
                // The play button pushes the playlist and starts the play action for the current
                // index, or 0 when there is no playlist. A current index of -1 is sent as it is.
                // The PLAYER_TYPE value 3 matches the one onStart uses when binding.
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int trackIndex;
                if (playlist != null)
                    trackIndex = playlist.getCurrentIndex();
                else
                    trackIndex = 0;
                intent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 3);
                startService(intent);
            }
            return;
        }
        if (id == R.id.pause)
        {
            if (audioService != null)
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            return;
        }
        if (id == R.id.stop)
        {
            if (audioService != null)
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            return;
        }
        if (id == R.id.prev)
        {
            // When the service holds this playlist, prev asks the service to change track.
            // Otherwise only the local playlist's current index moves and the list redraws;
            // nothing starts playing.
            if (isPlayingThisPlaylist())
            {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                return;
            }
            if (playlist != null)
            {
                playlist.previous();
                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            return;
        }
        if (id == R.id.next)
        {
            if (isPlayingThisPlaylist())
            {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                return;
            }
            if (playlist != null)
            {
                playlist.moveToNext(AdvanceReason.MANUAL);
                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            return;
        }
        if (id == R.id.indicator_shuffle_box)
        {
            // The toggle reads getPlaylistMode, so the stored PLAYLIST_MODE decides the direction,
            // not the playlist object alone.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
            else
                setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
            return;
        }
        // Cycles the stored REPEAT_MODE, which defaults to OFF: OFF becomes ONE_TRACK, ONE_TRACK
        // becomes ALL_TRACKS, and ALL_TRACKS becomes OFF. The current mode is read from
        // preferences, not from the playlist.
        if (id == R.id.indicator_repeat_box)
            switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name())))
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

    /**
     * The item id carries the row position that onCreateContextMenu stored, and listOffset is
     * added to turn it into a playlist index; an id of -1 goes straight to super. Groups 1, 2 and
     * 3 map to ringtone types 1, 2 and 4 and are checked against their enable flags again.
     * onCreateContextMenu adds only groups 1, 2, 3, 4 and 6, so the cache and playback groups 11
     * to 19 are reached only by entries added elsewhere.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean handled = true;
        int index = item.getItemId();
        if (index != -1)
        {
            index += listOffset;
            switch (item.getGroupId())
            {
            case 1:
                if (ringtoneEnabled)
                    setAsRingtone(index, 1);
                break;

            case 2:
                if (notificationEnabled)
                    setAsRingtone(index, 2);
                break;

            case 3:
                if (alarmEnabled)
                    setAsRingtone(index, 4);
                break;

            case 4:
                if (shareEnabled)
                {
                    // Sharing one row uses the same text rules as getListeningText, with the
                    // MenuHelper title as the fallback. A missing playlist or item shows a toast
                    // and starts nothing.
                    Intent intent = null;
                    if (playlist != null)
                    {
                        AudioItem item2 = playlist.getItem(index);
                        if (item2 != null)
                        {
                            String listeningTo = getListeningText(item2);
                            if (listeningTo.length() == 0)
                                listeningTo = getString(R.string.listening_to, new Object[] {
                                    MenuHelper.getTitle(this, currentListItem)
                                });
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                        } else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null)
                        startActivity(intent);
                }
                break;

            case 6:
                if (playlist != null)
                {
                    AudioItem item2 = playlist.getItem(index);
                    if (item2 != null)
                    {
                        item2.getSource().isLiveStream();
                        // The item is stored before showDialog(3), because onPrepareDialog(3)
                        // reads pendingTrackInfoItem to choose and start the fetch task.
                        pendingTrackInfoItem = item2;
                        showDialog(3);
                    }
                }
                break;

            case 11:
                if (playlist != null)
                {
                    AudioItem item3 = playlist.getItem(index);
                    // Groups 11 and 12 both download only downloadable, non-live items; 11 sets
                    // the autoplay flag and 12 does not. With the cache service bound, the call
                    // goes to it directly; otherwise a DOWNLOAD intent starts it with the same URI
                    // and flag.
                    if (item3 != null && item3.isDownloadable() && !item3.getSource().isLiveStream())
                        if (audioCacheService != null)
                        {
                            audioCacheService.download(item3.getUri(), false, true);
                        } else
                        {
                            Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", item3.getUri());
                            intent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                }
                break;

            case 12:
                if (playlist != null)
                {
                    AudioItem item3 = playlist.getItem(index);
                    if (item3 != null && item3.isDownloadable() && !item3.getSource().isLiveStream())
                        if (audioCacheService != null)
                        {
                            audioCacheService.download(item3.getUri(), false, false);
                        } else
                        {
                            Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", item3.getUri());
                            intent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                }
                break;

            case 13:
                // Cancelling needs the bound cache service; there is no intent fallback as the
                // download groups have.
                if (playlist != null && audioCacheService != null)
                {
                    AudioItem item3 = playlist.getItem(index);
                    if (item3 != null)
                        audioCacheService.cancelDownload(item3.getUri());
                }
                break;

            case 14:
                playTrack(index);
                break;

            case 15:
                playTrack(index);
                break;

            case 16:
                if (audioService != null && playlist != null)
                {
                    // Pause and stop (groups 16 and 17) act only when the row is the service's
                    // current track in this same playlist; any other row is ignored.
                    boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (isCurrentTrack)
                    {
                        audioService.syncPlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                }
                break;

            case 17:
                if (audioService != null && playlist != null)
                {
                    boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (isCurrentTrack)
                    {
                        audioService.syncPlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                }
                break;

            case 18:
                // Resetting progress: for the service's current track, the player is released as
                // well before the cached progress is set to 0. For any other row, only the
                // progress resets. Either way the list redraws only when something changed.
                if (audioService != null && playlist != null)
                {
                    boolean changed = false;
                    boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (isCurrentTrack)
                    {
                        audioService.syncPlaylist();
                        audioService.setAutoResume(false);
                        audioService.releasePlayer();
                        if (audioCacheService != null)
                            audioCacheService.setProgress(playlist.getUriAt(index), 0);
                        changed = true;
                    } else
                    if (audioCacheService != null)
                    {
                        audioCacheService.setProgress(playlist.getUriAt(index), 0);
                        changed = true;
                    }
                    if (changed)
                    {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;

            case 19:
                // Deletes the cached file through the bound cache service, or through a DELETE
                // intent when it is not bound.
                if (playlist != null)
                {
                    AudioItem item3 = playlist.getItem(index);
                    if (item3 != null)
                        if (audioCacheService != null)
                        {
                            audioCacheService.deleteCachedFile(item3.getUri());
                        } else
                        {
                            Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", item3.getUri());
                            startService(intent);
                        }
                }
                break;

            default:
                handled = super.onContextItemSelected(item);
                break;
            }
        } else
        {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Sets up the controls, the action bar and the background, restores the saved state and then
     * gets a playlist in one of three ways. When the manager is idle and the list can be expanded,
     * a load is requested. When it is idle and the list cannot be expanded, the playlist is built
     * and bound at once. When the manager is busy, the running job's broadcast will deliver the
     * playlist once onStart registers the receiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.radio_controls);
            // With -1 as the inflated id, the inflated controls keep the ids from radio_controls,
            // which the findViewById calls below depend on.
            stub.setInflatedId(-1);
            View controls = stub.inflate();
            if (controls == null)
            {
                stub.setVisibility(View.GONE);
            } else
            {
                TextView textView = (TextView)controls.findViewById(R.id.track_title);
                if (textView != null)
                    try
                    {
                        // A colour string that fails to parse throws IllegalArgumentException,
                        // which is caught so the layout's own colour stays.
                        textView.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e)
                    {
                        // keep the default text color
                    }
            }
        }
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        if (stopButton == null)
            stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);
        // Only the initial -1 triggers the lookup, so a value already set is kept.
        if (currentListItem == -1)
            currentListItem = MenuHelper.getThemeId(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            MenuHelper.setupActionBar(actionBar, false, themeHelper.get(this, "list"));
            MenuHelper.applyTheme(this, actionBar, currentListItem);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null)
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio57092_background_image);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
            frosting.setBackgroundColor(0x7f333333);
        boolean restartTrackInfoTask = false;
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch restarts when the dialog was showing or an item was still pending; either
            // case also changes the maxAge passed to loadPlaylist below.
            restartTrackInfoTask = showingTrackInfo;
            if (pendingTrackInfoItem != null)
                restartTrackInfoTask = true;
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
        needsPlaylistSync = false;
        if (!Radio57092_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio57092_track_types, R.array.Radio57092_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                // maxAge is 0x5265c00L on a plain start and 0 when track info was showing or still
                // being fetched.
                loadPlaylist(!showingTrackInfo && !restartTrackInfoTask ? 0x5265c00L : 0L);
            } else
            {
                playlist = (new PlaylistBuilder(this)).setPath("Radio57092/radio_playlist_339857_315366_57092").setTracks(this, R.array.Radio57092_track_files, R.array.Radio57092_track_titles, R.array.Radio57092_track_descriptions, R.array.Radio57092_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                updateListAdapter(listView);
            }
        } else
        {
            // After a rotation the saved PlaylistIsExpandable flag is kept; only a fresh start
            // recomputes it, and needRefreshAction follows it.
            if (savedInstanceState == null)
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio57092_track_types, R.array.Radio57092_track_files);
            if (Radio57092_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }
        // The volume keys change media volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        ActivityHook.attach(this);
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();
    }

    /**
     * Entries store info.position as their item id, and onContextItemSelected adds listOffset
     * again to reach the playlist index. Rows outside the playlist get no entries. The track info
     * entry needs a non-null item, and the ringtone entry also needs isPhoneIdle to be true.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index))
        {
            AudioItem item = playlist.getItem(index);
            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isPhoneIdle())
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            if (notificationEnabled)
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Dialog 0 comes from DialogFactory. Dialog 3 is the cancellable "getting track info" spinner.
     * Dialog 2 is the track info view, which is inflated here and filled in onPrepareDialog each
     * time it shows. Other ids go to super.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
        default:
            dialog = super.onCreateDialog(id);
            break;

        case 0:
            dialog = DialogFactory.create(this);
            break;

        case 3:
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new LoadCancelListener(this));
            dialog = progress;
            break;

        case 2:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListener(this)).setOnCancelListener(new DialogCancelListener(this)).create();
            break;
        }
        return dialog;
    }

    /**
     * The share entry stays only when shareProviderEnabled is true, and its provider gets an
     * intent built at that moment. The refresh entry stays only when needRefreshAction is true,
     * and a spinner requested earlier is applied once the item is known.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareProviderEnabled)
        {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null)
            {
                ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(createShareIntent());
            }
        } else
        {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress)
                showRefreshProgress();
        } else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The task is cancelled and references are dropped after super. The background's drawables are
     * cleared so the view stops holding its image.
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

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // Negative indexes are skipped; any other row starts playback at position + listOffset
        // before the default handling.
        int index = position + listOffset;
        if (index >= 0)
            playTrack(index);
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Ids handled here set handled to true. The shuffle items leave it false, so after changing
     * the mode they also pass to MenuHelper and then to super. The repeat items count as handled
     * only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId())
        {
        case R.id.stop:
            handled = true;
            if (audioService != null)
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            break;

        case R.id.refresh:
            handled = true;
            // The scroll position is saved before expanding, so the adapter rebind after
            // PLAYLIST_EXPANDED can restore it.
            savePlaybackPosition();
            expandPlaylist();
            break;

        case R.id.share:
            handled = true;
            startActivity(createShareIntent());
            break;

        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;

        case R.id.repeat_mode_off:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;

        case R.id.goto_current_track:
            handled = true;
            // This entry always answers with the no_current_track toast.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;
        }
        if (!handled)
            handled = MenuHelper.handleOptionsItem(this, item);
        if (!handled)
            handled = super.onOptionsItemSelected(item);
        return handled;
    }

    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);
        super.onPause();
        // Runs on every pause, so updateListAdapter and the next start see the latest scroll
        // position and player state.
        savePlaybackPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        // For dialog 2 the view is filled only while showingTrackInfo is true and the view exists.
        // The title falls back to track_has_no_title. Each of artist, album, year, shoutcast and
        // description shows its heading, divider and text when non-empty and hides all three
        // otherwise.
        if (id == 2)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        titleText.setText(trackInfoTitle);
                    else
                        titleText.setText(getString(R.string.track_has_no_title));
                {
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    TextView text = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                    {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (text != null)
                        {
                            text.setText(trackInfoArtist);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else
                    {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (text != null)
                            text.setVisibility(View.GONE);
                    }
                }
                {
                    View heading = trackInfoView.findViewById(R.id.album_heading);
                    View line = trackInfoView.findViewById(R.id.album_line);
                    TextView text = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                    {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (text != null)
                        {
                            text.setText(trackInfoAlbum);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else
                    {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (text != null)
                            text.setVisibility(View.GONE);
                    }
                }
                {
                    View heading = trackInfoView.findViewById(R.id.year_heading);
                    View line = trackInfoView.findViewById(R.id.year_line);
                    TextView text = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0)
                    {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (text != null)
                        {
                            text.setText(trackInfoYear);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else
                    {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (text != null)
                            text.setVisibility(View.GONE);
                    }
                }
                {
                    View heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View line = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                    {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (text != null)
                        {
                            text.setText(trackInfoShoutcast);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else
                    {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (text != null)
                            text.setVisibility(View.GONE);
                    }
                }
                View descHeading = trackInfoView.findViewById(R.id.description_heading);
                View descLine = trackInfoView.findViewById(R.id.description_line);
                TextView descText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descHeading != null)
                        descHeading.setVisibility(View.VISIBLE);
                    if (descLine != null)
                        descLine.setVisibility(View.VISIBLE);
                    if (descText != null)
                    {
                        descText.setText(trackInfoDescription);
                        descText.setVisibility(View.VISIBLE);
                        ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        // The scroll restore is posted so it runs after the dialog's views are
                        // laid out, once the description text is in place.
                        if (scroller != null)
                            scroller.post(new ScrollToRunnable2(this, scroller));
                    }
                } else
                {
                    if (descHeading != null)
                        descHeading.setVisibility(View.GONE);
                    if (descLine != null)
                        descLine.setVisibility(View.GONE);
                    if (descText != null)
                        descText.setVisibility(View.GONE);
                }
            }
        } else
        if (id == 3)
        {
            // For dialog 3 the task depends on the pending item: ArtTask for live streams,
            // MetadataTask on an asset descriptor, or FileTrackInfoTask on the URI. Each task is
            // stored in trackInfoTask so onDestroy can cancel it. Without a pending item, an error
            // toast is posted.
            AudioItem item = pendingTrackInfoItem;
            if (item != null)
            {
                if (item.getSource().isLiveStream())
                {
                    pendingTrackInfoItem = item;
                    Radio57092MetadataListener listener = new Radio57092MetadataListener(this, item);
                    ArtTask task = new ArtTask(listener);
                    trackInfoTask = task;
                    task.execute(new String[] {
                        item.getUri()
                    });
                } else
                {
                    pendingTrackInfoItem = item;
                    Radio57092TrackInfoListener listener = new Radio57092TrackInfoListener(this, item);
                    if (item.isAsset())
                    {
                        MetadataTask task = new MetadataTask(listener);
                        trackInfoTask = task;
                        try
                        {
                            String name = item.getUri();
                            String dir = playlist != null ? playlist.getFolder() : null;
                            // The asset path joins the playlist folder and the URI, so folder
                            // "music" and URI "a.mp3" give "music/a.mp3"; a null or empty folder
                            // leaves just "a.mp3".
                            String path = dir != null && !"".equals(dir) ? dir + "/" + name : name;
                            task.execute(new AssetFileDescriptor[] {
                                getAssets().openFd(path)
                            });
                        }
                        catch (IOException e)
                        {
                            // When openFd fails, the fetch state is cleared and RadioTrackLoader
                            // is posted for the item, so no task stays recorded.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (mainHandler != null)
                                mainHandler.post(new RadioTrackLoader(this, item));
                        }
                    } else
                    {
                        FileTrackInfoTask task = new FileTrackInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(new String[] {
                            item.getUri()
                        });
                    }
                }
            } else
            if (mainHandler != null)
            {
                mainHandler.post(new TrackErrorToast(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists react. When the manager's status reads EXPANDED the list is
     * expanded again; when it reads SAVED it is reloaded with the same maxAge onCreate uses. Other
     * states do nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio57092_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else
            if (status == PlaylistStatus.SAVED)
                loadPlaylist(0x5265c00L);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, which applies it to the list.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (savedListState != null)
        {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Set while a configuration change keeps this instance's data; onPause clears it again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state, the pending fetch item, the dialog fields and the flags onCreate reads
     * back. The dialog scroll offset is written only while the dialog is showing with a scroll
     * view, and onCreate otherwise falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        if (pendingTrackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null)
            {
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
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the service with the START action unless it is already connected or binding. It
     * registers each receiver once, guarded by its null check, so a repeated start does not
     * register twice. It then refreshes the now-playing row from whatever service state is already
     * known.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityTracker.onStart(this);
        MenuHelper.updateActionBar(getSupportActionBar(), currentListItem);
        playerType = PodcastPreferences.getPlayMode(this);
        if (!serviceConnected && !serviceBinding)
        {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev315366.app339857.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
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
        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339857.Radio57092.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57092.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57092.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57092.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57092.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, filter);
        }
        updateNowPlaying();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding it. It also
     * cancels the expand task, unbinds, and unregisters and nulls all three receivers so that
     * onStart can create them again.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (playlistExpandable && !Radio57092_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if (playlistExpandTask != null)
        {
            playlistExpandTask.cancel(true);
            playlistExpandTask = null;
        }
        // Unbinds once connected or still binding, and resets both flags so the next onStart
        // binds again.
        if (serviceConnected || serviceBinding)
        {
            unbindService(audioServiceConnection);
            serviceConnected = false;
            serviceBinding = false;
        }
        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Clearing the cached views forces a fresh lookup and a title reload on the next start.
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
     * Each instance gets its own connections and runnables, and all of them hold this activity.
     */
    public Radio57092()
    {
        pendingRefresh = false;
        toast = null;
        serviceConnected = false;
        serviceBinding = false;
        ringtoneEnabled = false;
        notificationEnabled = false;
        alarmEnabled = false;
        shareEnabled = true;
        shareProviderEnabled = false;
        audioServiceConnection = new Radio57092PlaybackConnection(this);
        audioCacheServiceConnection = new Radio57092CacheConnection(this);
        progressUpdater = new ProgressTicker(new Radio57092BlinkRunnable(this));
        positionRunnable = new Radio57092ProgressUpdater(this);
    }

    static 
    {
        themeHelper = new ThemeHelper();
    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver
    {

        Radio57092 activity;

        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Ignores every broadcast unless the service holds this screen's playlist. STATE_CHANGED
     * updates the buttons, time, seek bar and ticker for each state and then redraws the list.
     * POSITION_CHANGED shows the seek position, NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR
     * shows its message as the title. TRACK_CHANGED has no branch.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver
    {

        final Radio57092 activity;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (activity.isPlayingThisPlaylist())
                if ("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED".equals(action))
                {
                    String name = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 0);
                    switch (PlaybackState.valueOf(name))
                    {
                    case Preparing:
                        if (activity.audioService != null)
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        activity.updatePlayPauseButtons(true);
                        // Preparing, Stopped and Playing all stop the ticker and set the time view
                        // back to VISIBLE; only Paused starts the ticker.
                        if (activity.progressUpdater != null && activity.currentTimeView != null)
                        {
                            activity.progressUpdater.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setElapsedTime("0:00");
                        break;

                    case Stopped:
                        if (activity.seekBar == null)
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setElapsedTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressUpdater != null && activity.currentTimeView != null)
                        {
                            activity.progressUpdater.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when there is one and it is not the no_track
                        // text, so a no_track title stays.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                            activity.setTrackTitle("");
                        break;

                    case Playing:
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressUpdater != null && activity.currentTimeView != null)
                        {
                            activity.progressUpdater.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressUpdater != null)
                            activity.progressUpdater.start();
                        break;

                    default:
                        break;
                    }
                    BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else
                if ("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED".equals(action))
                {
                    if (activity.seekBar != null)
                    {
                        int position = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(position);
                        activity.setElapsedTime(TimeFormatter.format(position));
                    } else
                    {
                        int position = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0);
                        activity.setElapsedTime(TimeFormatter.format(position));
                    }
                } else
                if ("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
                {
                    String title = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.NOW_PLAYING_TEXT");
                    // An empty text becomes no_track. A real text is replaced by "" while the
                    // service is stopped and the current title is not no_track, so a stopped
                    // screen does not show a stale name.
                    if (title == null || title.length() == 0)
                        title = activity.getString(R.string.no_track);
                    else
                    if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        title = "";
                    activity.setTrackTitle(title);
                } else
                if (!"com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev315366.app339857.broadcast.ERROR".equals(action))
                {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.ERROR_MESSAGE");
                    if (errorMessage != null)
                        activity.setTrackTitle(errorMessage);
                }
        }

        public AudioServiceReceiver(Radio57092 radio57092)
        {
            activity = radio57092;
        }
    }

    /**
     * Handles the manager's answers. PLAYLIST_LOADED and PLAYLIST_EXPANDED install the new
     * playlist with the stored repeat and playlist modes; LOADED also saves it and refreshes the
     * now-playing row. PLAYLIST_NOT_LOADED starts an expansion, and an ERROR with status
     * ERROR_EXPANDING hides the spinner. PLAYLIST_SAVED gets no handling.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver
    {

        final Radio57092 activity;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app339857.Radio57092.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Computed before activity.playlist is replaced, so it compares the service's
                // playlist with the previous one; a service with no playlist also gets the new
                // list.
                boolean shouldNotifyPlayer = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                RepeatMode originalRepeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                PlaylistMode originalPlaylistMode = activity.getPlaylistMode();
                Playlist newPlaylist = Radio57092_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null)
                {
                    activity.playlist = newPlaylist;
                    // The repeat mode is the saved REPEAT_MODE on every load, and the mode comes
                    // from getPlaylistMode.
                    activity.playlist.setRepeatMode(originalRepeatMode);
                    activity.playlist.setPlaylistMode(originalPlaylistMode);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.updateListAdapter(activity.getListView());
                    // The loaded playlist, now carrying the stored modes, is written back to the
                    // JSON file.
                    activity.savePlaylist();
                    if (shouldNotifyPlayer)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.syncPlaylist();
                    }
                    activity.updateNowPlaying();
                    // A service paused on this playlist gets the ticker restarted, matching what
                    // the Paused state broadcast does.
                    if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused)
                    {
                        if (activity.progressUpdater != null)
                            activity.progressUpdater.start();
                    }
                }
            } else
            if ("com.mivorio.dev315366.app339857.Radio57092.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                activity.expandPlaylist();
            } else
            if ("com.mivorio.dev315366.app339857.Radio57092.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                boolean shouldNotifyPlayer = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                RepeatMode originalRepeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                PlaylistMode originalPlaylistMode = activity.getPlaylistMode();
                Playlist newPlaylist = Radio57092_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null)
                {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(originalRepeatMode);
                    activity.playlist.setPlaylistMode(originalPlaylistMode);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.updateListAdapter(activity.getListView());
                    if (shouldNotifyPlayer)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.syncPlaylist();
                    }
                }
                // Runs even when the manager slot holds no playlist, so the spinner started by
                // expandPlaylist always ends on this broadcast.
                activity.hideRefreshProgress();
            } else
            if (!"com.mivorio.dev315366.app339857.Radio57092.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev315366.app339857.Radio57092.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String status = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS");
                if (status != null)
                {
                    // valueOf throws IllegalArgumentException for a status that is not a
                    // PlaylistStatus name; only ERROR_EXPANDING changes anything here.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus)
                    {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;

                    default:
                        break;
                    }
                }
            }
        }

        public PlaylistManagerReceiver(Radio57092 radio57092)
        {
            activity = radio57092;
        }
    }

    public static class SetRingtoneReceiver extends BroadcastReceiver
    {

        final Radio57092 activity;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!"com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET".equals(action))
            {
                "com.mivorio.dev315366.app339857.SetRingtoneService.ERROR".equals(action);
            }
        }

        public SetRingtoneReceiver(Radio57092 radio57092)
        {
            activity = radio57092;
        }
    }

}
