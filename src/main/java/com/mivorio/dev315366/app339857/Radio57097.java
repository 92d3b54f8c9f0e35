/*
 * Shows a fixed radio playlist as a list with play, pause and stop controls and keeps it in step
 * with a bound audio service. onCreate either builds the playlist straight from resource arrays
 * or, when the tracks are expandable, asks the playlist manager service to load a saved copy; the
 * answer arrives through the playlist receiver. onStart binds the audio service and registers
 * three receivers that write state, position and title updates back into this screen's fields, and
 * onStop undoes all of it. User actions go out as intents to the audio, cache, ringtone and
 * playlist services. Shared preferences keep the play order, repeat mode and list scroll position
 * across runs.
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
import android.media.RingtoneManager;
import android.graphics.Color;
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

public class Radio57097 extends SherlockListActivity implements View.OnClickListener {
    private static boolean featureEnabled = true;
    /**
     * -1 means not yet resolved. onCreate fills it from MenuHelper.getThemeId, and the share text
     * uses it for the fallback app title.
     */
    int themeResId = -1;
    private static ThemeHelper themeHelper = new ThemeHelper();
    private Radio57097$PlaylistManagerReceiver playlistReceiver;
    /**
     * True when the track resource arrays must be expanded by the playlist manager. It enables
     * saving in onStop and reloading in onRestart, and it is kept in saved state across
     * recreation.
     */
    private boolean playlistExpandable;
    private boolean retainingConfig;
    /**
     * List scroll state, taken in onSaveInstanceState or onRestoreInstanceState and applied once
     * in onResume, after which it is set back to null.
     */
    private Parcelable listState;
    /**
     * Whether the options menu keeps its refresh item; it is set together with playlistExpandable
     * and saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * The refresh item stays null while the menu has not been created or has no refresh entry, and
     * showRefreshing and hideRefreshing check for that.
     */
    private MenuItem refreshMenuItem;
    /**
     * A spinner request that arrived before the refresh item existed; onCreateOptionsMenu replays
     * it. It is false while the spinner is actually showing.
     */
    private boolean refreshInProgress;
    /**
     * The screen's playlist. It is null until it is built or loaded, and the playlist receiver
     * replaces it with each loaded or expanded copy.
     */
    Playlist playlist;
    PendingTask playlistTask;
    private PendingTask expandTask;
    /**
     * When set, the next refreshListAdapter with a connected service may start item 0 and then
     * clears the flag; onCreate resets it to false.
     */
    boolean pendingPlaylistSync;
    /**
     * Play mode read again from PodcastPreferences in every onStart.
     */
    private PlaybackSource streamType = PlaybackSource.STREAM;
    private ImageView backgroundImage;
    SeekBar seekBar;
    private TextView trackTitleView;
    TextView timeCurrentView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Made once and reused, so each status message goes through the same Toast with new text.
     */
    private Toast statusToast = null;
    /**
     * The last text passed to setTrackTitle. The receivers compare it with the no-track string,
     * and it is saved and restored across recreation.
     */
    String statusText;
    /**
     * The bound audio service or null. onDestroy clears it, and most callers test it for null
     * before use.
     */
    AudioService audioService;
    private Radio57097$AudioServiceReceiver audioServiceReceiver;
    boolean cacheServiceBound;
    /**
     * The cache service or null; when it is null, the context-menu cache actions fall back to
     * starting AudioCacheService with an intent.
     */
    AudioCacheService audioCacheService;
    /**
     * serviceBound and bindPending together decide whether onStart binds again and whether onStop
     * must unbind; bindPending covers a bind that was requested but is not yet connected.
     */
    boolean serviceBound = false;
    private boolean bindPending = false;
    private Radio57097$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Feature switches for the context menu. With these initial values only the track-info and
     * share entries are added.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * With this false, onCreateOptionsMenu removes the share item.
     */
    private boolean showShareMenu = false;
    /**
     * Track-info dialog state. It is written by the fetch listeners and saved through the
     * instance-state bundle so the dialog can be filled again after recreation.
     */
    boolean showingTrackInfo;
    /**
     * The item whose info is being fetched. It survives recreation, and its presence at create
     * time counts as a fetch in progress.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running fetch task, kept so onDestroy can cancel it.
     */
    TrackInfoTask trackInfoTask;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    private View trackInfoView;
    boolean unusedFlag = false;
    /**
     * Lets onPrepareDialog post error runnables that run after the dialog preparation returns.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int rotation = -1;
    /**
     * The audio receiver starts this ticker on Paused and stops it on every other state change it
     * handles.
     */
    ProgressTicker progressTicker = new ProgressTicker(new Radio57097$ProgressTickListener(this));
    /**
     * Added to list row positions to get playlist indices in the click and context-menu handlers;
     * with 0, row 5 is playlist item 5.
     */
    private int listOffset;
    /**
     * Posted one second ahead by updateNowPlaying while the service is playing.
     */
    Runnable positionUpdater = new Radio57097$PositionUpdater(this);
    /**
     * Used by every bind and unbind of the audio service in onStart, playItem and onStop.
     */
    private ServiceConnection audioConnection = new Radio57097$AudioServiceConnection4(this);
    private ServiceConnection radioConnection = new Radio57097$RadioServiceConnection2(this);

    /**
     * Builds the share line for one item: its title, then any album, artist and year in
     * parentheses, then the URI when the item shows it. An item without a title falls back to its
     * URI alone, without the extras. For example, title Song, artist Band and year 1999 with no
     * album give "Song (Band, 1999)", wrapped in the listening_to string. An empty result comes
     * back as an empty string so callers can substitute their own fallback.
     */
    private String buildTitle(AudioItem item) {
        String title = "";
        if (item != null) {
            title = item.getTitle();
            if (title == null || title.length() <= 0) {
                String iTitle = item.getUri();
                if (iTitle != null && iTitle.length() > 0) {
                    title = item.getUri();
                } else {
                    title = "";
                }
            } else {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // The parentheses are added only when at least one extra is present; entries after
                // the first are separated by a comma and a space.
                if (hasAlbum || hasArtist || hasYear) {
                    String metaString = title + " (";
                    if (hasAlbum) {
                        metaString += album;
                        if (hasArtist) {
                            metaString += ", " + artist;
                        }
                        if (hasYear) {
                            metaString += ", " + year;
                        }
                    } else if (hasArtist) {
                        metaString += artist;
                        if (hasYear) {
                            metaString += ", " + year;
                        }
                    } else if (hasYear) {
                        metaString += year;
                    }
                    title = metaString + ")";
                }
                // The URI follows after a single space, or stands alone if the title somehow ended
                // up empty.
                if (item.showsUri()) {
                    if (title.length() > 0) {
                        title = title + " ";
                    }
                    title += item.getUri();
                }
            }
        }
        // getString formats the title into the listening_to resource; nothing is formatted when
        // there is nothing to show.
        return title.length() == 0 ? "" : getString(R.string.listening_to, title);
    }

    /**
     * Asks SetRingtoneService to install the item at position as a ringtone, notification or alarm
     * sound. It first checks, in order, that external storage is mounted, that a playlist exists,
     * that the index is valid and that the item is not a live stream. Each failure shows a long
     * toast instead of throwing. The result comes back as a broadcast to the ringtone receiver.
     */
    private void setRingtone(int position, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem item;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(Radio57097.this,
                                getString(R.string.unable_to_set_live_stream, getTypeLabel(type)),
                                Toast.LENGTH_LONG).show();
                    } else if ((hasPhone() || type != RingtoneManager.TYPE_RINGTONE)) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_ITEM", item);
                        // The folder goes along with the item, so the service can find the file
                        // the same way onPrepareDialog builds asset paths.
                        intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    } else {
                        Toast.makeText(Radio57097.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(Radio57097.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Radio57097.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Radio57097.this,
                    getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requests the manager to load the saved JSON playlist within the given age limit in
     * milliseconds. The manager answers by broadcast, and the playlist receiver reacts to
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57097.PlaylistManager.action.LOAD", null,
                Radio57097.this, Radio57097_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57097_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Shows the current playlist in the list. It creates the PlaylistAdapter on first use and
     * otherwise swaps the adapter's playlist, then restores the scroll position that
     * savePlaybackState stored. With pendingPlaylistSync set and both playlist and service
     * present, it plays item 0 when the service is stopped, or when it is paused on a different
     * playlist; the flag is cleared once that check runs. A null listView makes the whole call do
     * nothing.
     */
    void refreshListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio57097);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                // The keys are the ones savePlaybackState writes to this activity's own
                // preferences; both default to 0, the top of the list.
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (pendingPlaylistSync && playlist != null && audioService != null) {
                // Worked cases: stopped service means play; paused on this playlist means leave it
                // paused; paused on another playlist means play; playing means leave it alone.
                boolean thisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                boolean playing = false;
                if (audioService.isStopped()) {
                    playing = true;
                } else if (audioService.isPaused()) {
                    if (!thisPlaylist) {
                        playing = true;
                    }
                }
                if (playing) {
                    playItem(0);
                }
                pendingPlaylistSync = false;
            }
        }
    }

    /**
     * Applies the play order to the screen's playlist and to the service's playlist, which may be
     * different objects. It then stores the order under PLAYLIST_MODE, where getPlayOrder and
     * later loads read it. A null or empty message shows nothing.
     */
    private void setPlayOrder(PlaylistMode order, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(order);
        }
        Playlist p = null;
        if (audioService != null) {
            p = audioService.getPlaylist();
        }
        if (p != null) {
            p.setPlaylistMode(order);
        }
        final String prefsName = "com.mivorio.dev315366.app339857.AudioActivity";
        SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", order.name());
                // commit writes before it returns, so a getPlayOrder or reload that follows reads
                // the new value.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showStatus(message);
        }
    }

    /**
     * Same pattern as setPlayOrder for the repeat mode: the service first, then the screen's
     * playlist, then the REPEAT_MODE preference, which the playlist receiver and the repeat button
     * read back.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        AudioService service = audioService;
        if (service != null) {
            service.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        final String prefsName = "com.mivorio.dev315366.app339857.AudioActivity";
        SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showStatus(message);
        }
    }

    private void showStatus(String message) {
        if (message != null && message.length() > 0) {
            // The toast is made with empty text and filled in with setText, so one instance serves
            // every message.
            if (statusToast == null) {
                statusToast = Toast.makeText(Radio57097.this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Shows exactly one of play and pause. Pause shows only when playing is true and the service
     * is on this playlist, so a different playlist playing elsewhere still leaves play visible
     * here. Each button is looked up only if it is not yet cached.
     */
    void updatePlayButtons(boolean playing) {
        boolean showPause = (playing && isPlayingThisPlaylist());
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is connected, the URI is non-empty and the cache file for
     * that URI exists; a disconnected cache service therefore reads as not cached.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Starts playback of the item at position. It marks the item current in the playlist, hands
     * the playlist to the service and sends the service's play action with TRACK_INDEX. Without a
     * service nothing is sent, although the playlist's current index has already moved. If the
     * service is not bound yet, a bind is requested and recorded in bindPending; otherwise the
     * display is refreshed at once.
     */
    void playItem(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setAutoResume(false);
            // The action comes from the service, so this screen does not hard-code the play action
            // string.
            Intent intent = new Intent(audioService.getPlayAction(), null, Radio57097.this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the cached view makes updateNowPlaying call setTrackTitle, which finds the
            // view again and writes the new now-playing text.
            trackTitleView = null;
            if (!serviceBound) {
                bindPending = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * Hands the newly loaded playlist to the audio service, keeping the
     * service's current track selected when it belongs to the same playlist.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // If the service's playlist matches the old screen playlist, the index search is
                // skipped. Otherwise the service must hold the same playlist as the new one, or
                // nothing is handed over at all.
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept while it still points at the service's current
                    // item. Otherwise that item is searched in the new playlist, first as an item
                    // and then by URI. Example: the service's index 4 holds A but it plays B, and
                    // B sits at 2 in the new list, so the new current index becomes 2.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 ||
                            !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // -1 or an out-of-range index leaves the new playlist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The playback state is copied whenever the service has a playlist, including when
                // that playlist matches.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * statusText is updated even when the view cannot be found, so saved state and the receivers'
     * placeholder checks still see the latest text.
     */
    void setTrackTitle(String text) {
        this.statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Maps a RingtoneManager type to its label resource. Any other value throws
     * IllegalArgumentException, so callers pass only the three constants.
     */
    private String getTypeLabel(int type) {
        String typeLabel;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeLabel = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeLabel = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeLabel = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeLabel;
    }

    /**
     * Builds a playlist with path, play order, repeat OFF and owner, but with no setTracks call.
     * It publishes that playlist as the manager's current one and asks the manager to fill it from
     * the four track resource arrays and save it to the JSON file. The spinner stays until the
     * receiver sees PLAYLIST_EXPANDED or an ERROR_EXPANDING status. If the builder returns null,
     * the list is refreshed with whatever playlist the screen already had.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57097.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio57097_PlaylistManager.class);
        // This local shadows the field, so the screen's playlist is replaced only when the
        // receiver handles the manager's answer.
        Playlist playlist = new PlaylistBuilder(this)
                .setPath("Radio57097/radio_playlist_339857_315366_57097")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlayOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (playlist != null) {
            Radio57097_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio57097_track_files);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio57097_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio57097_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio57097_track_types);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME",
                    "Radio57097_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            showRefreshing();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * The order comes from the PLAYLIST_MODE preference first, then the screen's playlist, then
     * the service, and falls back to SEQUENTIAL. Once setPlayOrder has written the preference, the
     * preference wins every time. A stored name that is not a PlaylistMode constant makes valueOf
     * throw.
     */
    final PlaylistMode getPlayOrder() {
        String savedMode = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode order = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (order == null) {
            if (playlist != null) {
                order = playlist.getPlaylistMode();
            } else if (audioService != null) {
                order = audioService.getPlaylistMode();
            } else {
                order = PlaylistMode.SEQUENTIAL;
            }
        }
        return order;
    }

    /**
     * Stores the first visible row and its pixel offset, so refreshListAdapter can restore the
     * scroll. For example, row 7 scrolled 20 pixels up saves listIndex 7 and listTop -20. Player
     * state and current track are stored only when a playlist exists. Everything goes into this
     * activity's own preferences, not the shared AudioActivity file.
     */
    private void savePlaybackState() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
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
     * False whenever the service or the playlist is null; otherwise the playlist decides whether
     * the service's playlist, which may itself be null, is the same one.
     */
    final boolean isPlayingThisPlaylist() {
        boolean isThis = false;
        if (audioService != null && playlist != null) {
            isThis = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return isThis;
    }

    /**
     * A missing TelephonyManager counts as a phone, so only a reported PHONE_TYPE_NONE makes this
     * false.
     */
    private boolean hasPhone() {
        boolean isPhone = true;
        final TelephonyManager telMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (telMgr != null) {
            int phoneType = telMgr.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                isPhone = false;
            }
        }
        return isPhone;
    }

    /**
     * Share text prefers an active service: its now-playing text, unless that is the no-track
     * placeholder, plus the current item's URI when the item shows it. An inactive service with a
     * current playlist item uses buildTitle for that item. If the text is still empty, the app
     * title goes inside listening_to. The result is a plain-text ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String message = "";
        if (audioService != null && audioService.isActive()) {
            String track = audioService.getNowPlayingText();
            if (track != null && track.length() > 0 && !track.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, track);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (message.length() > 0) {
                    message = message + " ";
                }
                message += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            message = buildTitle(playlist.getCurrentItem());
        }
        if (message.length() == 0) {
            message = getString(R.string.listening_to, MenuHelper.getTitle(Radio57097.this, themeResId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        return intent;
    }

    /**
     * Replaces the refresh item with an indeterminate progress view. When the menu does not exist
     * yet, it only sets refreshInProgress, which onCreateOptionsMenu turns into the spinner later.
     */
    private void showRefreshing() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Also drops any pending request, so a spinner asked for before the menu existed will not
     * appear later.
     */
    final void hideRefreshing() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Refreshes title, time and buttons from the service, but only while it plays this playlist.
     * The title is written only after trackTitleView has been cleared by playItem or onStop;
     * otherwise broadcasts keep the title current. A position of -1 shows 0:00. While the service
     * plays, positionUpdater is posted one second ahead on the time view, so each call adds one
     * more pending post.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if(audioService.isActive()) {
                if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());
                final int currentPosition = audioService.getPosition();
                if (currentPosition != -1) {
                    setTimeText(TimeFormatter.format(currentPosition));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        timeCurrentView.postDelayed(positionUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * Publishes the screen's playlist through the manager's static slot before starting the SAVE
     * request, because the intent carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57097.PlaylistManager.action.SAVE", null,
                this, Radio57097_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57097_playlist.json");
        Radio57097_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(Radio57097.this);
        super.onBackPressed();
    }

    /**
     * Dispatches the control buttons. Play sends the screen's playlist to the service again and
     * plays its current index, or 0 without a playlist. Pause and stop only send actions. Prev and
     * next go through the service when it plays this playlist; otherwise they only move the
     * playlist's current index and redraw the rows. The shuffle box flips the order, and the
     * repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF from the stored preference.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            final int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, Radio57097.this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, Radio57097.this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, Radio57097.this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // isPlayingThisPlaylist is true only with a non-null service, so the service calls
                // in this branch have one to use.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, Radio57097.this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Radio57097.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    final Intent intent = new Intent(audioService.getNextAction(), null, Radio57097.this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Radio57097.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any order other than SEQUENTIAL, SHUFFLE included, switches to SEQUENTIAL.
                if (getPlayOrder() == PlaylistMode.SEQUENTIAL) {
                    setPlayOrder(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlayOrder(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The current mode is read from the preference rather than the playlist, so the
                // cycle follows what setRepeatMode stored last; with nothing stored it starts from
                // OFF.
                RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity",
                        MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
                }
            }
        }
    }

    /**
     * Handles context-menu picks by group id. Items are added with the list row as their item id,
     * so adding listOffset gives the playlist index. Groups 1 to 4 and 6 come from
     * onCreateContextMenu; groups 11 to 19 cover download, cancel, play, pause, stop, progress
     * reset and cache delete. Unknown groups go to the superclass and return its result. Known
     * groups return true even when a guard skipped the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean retValue = false;
        final int parentId = item.getItemId();
        // An item id of -1 is passed straight to the superclass.
        if (parentId != -1) {
            final int position = item.getItemId() + listOffset;
            switch (item.getGroupId()) {
                case 1:
                    // setRingtone checks the index itself, so only the feature switch is tested
                    // here.
                    if (ringtoneEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Like createShareIntent, but for the chosen row, with the same app-title
                    // fallback when buildTitle gives nothing.
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            final AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String message = buildTitle(audioItem);
                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to,
                                            MenuHelper.getTitle(Radio57097.this, themeResId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, message);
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
                        final AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            // Live streams and files both open dialog 3; onPrepareDialog then
                            // picks the fetch task by the item's source.
                            if (item2.getSource().isLiveStream()) {
                                pendingTrackInfoItem = item2;
                                showDialog(3);
                            } else {
                                pendingTrackInfoItem = item2;
                                showDialog(3);
                            }
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        final AudioItem item3 = playlist.getItem(position);
                        // Only downloadable files are cached; live streams and non-downloadable
                        // items are skipped silently.
                        if (item3 != null && item3.isDownloadable() && !item3.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                // The third argument matches the AUTOPLAY extra of the intent
                                // fallback: true in this group, false in group 12.
                                audioCacheService.download(item3.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", item3.getUri());
                                intent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        final AudioItem item3 = playlist.getItem(position);
                        if (item3 != null && item3.isDownloadable() && !item3.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item3.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", item3.getUri());
                                intent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a connected cache service; without one this group does
                    // nothing.
                    if (playlist != null && audioCacheService != null) {
                        final AudioItem item4 = playlist.getItem(position);
                        if (item4 != null) {
                            audioCacheService.cancelDownload(item4.getUri());
                        }
                    }
                    break;
                case 14:
                    playItem(position);
                    break;
                case 15:
                    playItem(position);
                    break;
                case 16:
                    // Pause and stop are sent only when the chosen row is the current track of the
                    // playlist the service is using; any other row is ignored.
                    if (audioService != null && playlist != null) {
                        final boolean isThis = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isThisTrack = false;
                        if (isThis) {
                            isThisTrack = playlist.isCurrentIndex(position);
                        }
                        if (isThis && isThisTrack) {
                            audioService.syncPlaylist();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null,
                                    Radio57097.this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        final boolean isThis = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isThisTrack = false;
                        if (isThis) {
                            isThisTrack = playlist.isCurrentIndex(position);
                        }
                        if (isThis && isThisTrack) {
                            audioService.syncPlaylist();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getStopAction(), null,
                                    Radio57097.this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        final boolean isThis = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isThisTrack = false;
                        if (isThis) {
                            isThisTrack = playlist.isCurrentIndex(position);
                        }
                        boolean updateAdapter = false;
                        // For the service's current track, the player is released before that
                        // URI's stored progress is reset to 0. For any other row only the progress
                        // is reset, which needs the cache service. The rows are redrawn only if
                        // one of these ran.
                        if (isThis && isThisTrack) {
                            audioService.syncPlaylist();
                            audioService.setAutoResume(false);
                            audioService.releasePlayer();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUriAt(position), 0);
                            }
                            updateAdapter = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(position), 0);
                            updateAdapter = true;
                        }
                        if (updateAdapter) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        final AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            // With no cache service connected, the delete is sent to
                            // AudioCacheService as an intent carrying the URI.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(item2.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", item2.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            retValue = true;
        } else {
            retValue = super.onContextItemSelected(item);
        }
        return retValue;
    }

    /**
     * Inflates the list layout and the radio control stub, wires the buttons, and applies the
     * theme and background. It then restores track-info and refresh state from a saved bundle. The
     * playlist comes from one of three paths: while the manager is already loading or expanding,
     * nothing is started and a broadcast will deliver the playlist; expandable tracks trigger a
     * load request; otherwise the playlist is built from resources and shown at once. Binding and
     * receivers are left to onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // With NO_ID the inflated controls keep the id from their own layout.
            stub.setInflatedId(View.NO_ID);
            View v = stub.inflate();
            if (v == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView tv = (TextView)v.findViewById(R.id.track_title);
                if (tv != null) {
                    try {
                        // parseColor throws IllegalArgumentException for a malformed string, and
                        // the layout's color then stays.
                        tv.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // ignore error
                    }
                }
            }
        }
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        if (this.themeResId == -1) {
            this.themeResId = MenuHelper.getThemeId(Radio57097.this);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            MenuHelper.setupActionBar(actionBar, false, themeHelper.get(this, "list"));
            MenuHelper.applyTheme(this, actionBar, themeResId);
        }
        final ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio57097_background_image);
        }
        final View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }
        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            // gettingTrackInfo is true if the dialog was showing or a fetch was still pending when
            // state was saved.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            gettingTrackInfo = showingTrackInfo;
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                gettingTrackInfo = true;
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
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Reset on every create, so refreshListAdapter auto-plays only if something sets the flag
        // again.
        pendingPlaylistSync = false;
        // A load or expansion already running is not restarted; its broadcast reaches the receiver
        // that onStart registers.
        if (!Radio57097_PlaylistManager.isLoadingOrExpanding(Radio57097.this)) {
            playlistExpandable = Playlist.isExpandable(Radio57097.this, R.array.Radio57097_track_types,
                    R.array.Radio57097_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 24 hours, or no caching while track info is being shown
                loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L);
            } else {
                playlist = new PlaylistBuilder(Radio57097.this)
                        .setPath("Radio57097/radio_playlist_339857_315366_57097")
                        .setTracks(Radio57097.this,
                                R.array.Radio57097_track_files,
                                R.array.Radio57097_track_titles,
                                R.array.Radio57097_track_descriptions,
                                R.array.Radio57097_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlayOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                refreshListAdapter(listView);
            }
        } else {
            // While the manager is busy, the flags are recomputed only on a fresh start; after
            // recreation they came from the bundle.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(Radio57097.this,
                        R.array.Radio57097_track_types, R.array.Radio57097_track_files);
            }
            // Only an expansion in progress shows the spinner; a plain load in progress does not.
            if (Radio57097_PlaylistManager.isExpanding(Radio57097.this)) {
                showRefreshing();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(Radio57097.this);
        ActivityHook.attach(Radio57097.this);
        final Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Builds the menu only for a valid playlist index. Item ids carry the raw row position, and
     * the group chooses the action in onContextItemSelected. The ringtone entry also needs phone
     * hardware. The track-info entry appears only when the item exists, while the share and
     * enabled sound entries appear even for a null item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The index check uses the offset position, but the items are added with info.position,
        // because onContextItemSelected adds listOffset again.
        final int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            final AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhone()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 comes from DialogFactory. Dialog 2 is the track-info view with OK and cancel
     * listeners. Dialog 3 is an indeterminate progress dialog for a running fetch. onPrepareDialog
     * fills dialog 2 and starts the fetch for dialog 3 each time they are shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(Radio57097.this);
                break;
            case 2:
                LayoutInflater inflater = LayoutInflater.from(Radio57097.this);
                // Kept in a field so onPrepareDialog and onSaveInstanceState can reach its child
                // views.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog =
                        new AlertDialog.Builder(Radio57097.this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                                .setPositiveButton(android.R.string.ok, new Radio57097$TrackInfoOkListener2(this))
                                .setOnCancelListener(new Radio57097$TrackInfoCancelListener2(this)).create();
                break;
            case 3:
                ProgressDialog pd = new ProgressDialog(Radio57097.this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new Radio57097$TrackInfoProgressCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the radio menu and then the default menu into the same menu. The share item stays
     * only when showShareMenu is set, and its provider then gets a fresh share intent. The refresh
     * item stays only when needRefreshAction is set; in that case it is remembered and a pending
     * spinner request is replayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareMenu) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshing();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track-info fetch, drops the service reference and releases the background
     * drawables along with the image view itself.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(Radio57097.this);
        super.onDestroy();
        AudioService service = audioService;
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
    protected void onListItemClick(ListView listView, View v, int position, long id) {
        // Row position plus listOffset gives the playlist index; negative results are ignored, and
        // the superclass still sees the click.
        final int songPosition = position + listOffset;
        if (songPosition >= 0) {
            playItem(songPosition);
        }
        super.onListItemClick(listView, v, position, id);
    }

    /**
     * Items not handled here fall through to MenuHelper and then to the superclass. The shuffle
     * items leave handled false, so after changing the order they are also offered to MenuHelper
     * and the superclass. The repeat items count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            Radio57097.this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, because the adapter refresh after expansion
                // restores it from the preferences.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlayOrder(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlayOrder(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            // Always ends in the no-current-track toast, whatever the playlist or service state.
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(Radio57097.this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        if (!handled) {
            handled = MenuHelper.handleOptionsItem(Radio57097.this, item);
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(Radio57097.this);
        super.onPause();
        // Scroll position and player state are saved on each pause, so a later refreshListAdapter
        // can restore them.
        savePlaybackState();
        retainingConfig = false;
    }

    /**
     * For dialog 2 it fills the track-info view from the trackInfo fields. For each of artist,
     * album, year, shoutcast and description it shows the heading, divider and text only when that
     * field is non-empty, and a missing title shows a placeholder. For dialog 3 it starts the
     * fetch for pendingTrackInfoItem: an art task on the URI for live streams, a metadata task on
     * an opened asset descriptor for assets, and a file task on the URI otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Without showingTrackInfo the view keeps whatever it showed the last time.
            if (showingTrackInfo && trackInfoView != null) {
                final TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                final TextView descText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (descText != null) {
                        descText.setText(trackInfoDescription);
                        descText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView =
                                (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the runnable runs on the UI thread after this preparation
                            // returns and the new text has been set.
                            scrollView.post(new Radio57097$ScrollToBottomRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (descText != null) {
                        descText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    pendingTrackInfoItem = item;
                    final LiveStreamListener listener = new LiveStreamListener(this, item);
                    final ArtTask task = new ArtTask(listener);
                    // The task goes into trackInfoTask before it starts, so onDestroy can cancel
                    // it at any point.
                    trackInfoTask = task;
                    task.execute(new String[] { item.getUri() });
                } else {
                    pendingTrackInfoItem = item;
                    final TrackInfoListener2 listener2 = new TrackInfoListener2(this, item);
                    if (item.isAsset()) {
                        final MetadataTask metadataTask = new MetadataTask(listener2);
                        trackInfoTask = metadataTask;
                        try {
                            String filename = item.getUri();
                            // Assets inside a playlist folder are opened as folder/uri; for
                            // example, folder radio and uri a.mp3 open radio/a.mp3.
                            final String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }
                            final AssetFileDescriptor descr = getAssets().openFd(filename);
                            metadataTask.execute(new AssetFileDescriptor[] { descr });
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Radio57097$ShowErrorRunnable(this, item));
                            }
                        }
                    } else {
                        final FileTrackInfoTask fileTask = new FileTrackInfoTask(listener2);
                        trackInfoTask = fileTask;
                        fileTask.execute(new String[] { item.getUri() });
                    }
                }
            } else {
                // With no pending item, Radio57097$ShowNoItemRunnable is posted instead of
                // starting any task.
                if (handler != null) {
                    handler.post(new Radio57097$ShowNoItemRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean prepared = super.onPrepareOptionsMenu(menu);
        return prepared;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For expandable playlists the manager's saved status picks the refresh: EXPANDED rebuilds
        // from resources, and SAVED reloads the file with a one-day age limit. Any other status
        // does nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio57097_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, which applies it once to the list and then clears it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(Radio57097.this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the keys that onCreate and onRestoreInstanceState read back. The track-info scroll
     * offset is read from the live view and written only while that dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
     * Binds the audio service once, with bindPending preventing a second bind before the
     * connection arrives. It then registers the audio, ringtone and playlist receivers, each only
     * when its field is null, and onStop unregisters all three. The final updateNowPlaying uses
     * any service reference left from an earlier connection.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(Radio57097.this);
        MenuHelper.updateActionBar(getSupportActionBar(), themeResId);
        streamType = PodcastPreferences.getPlayMode(this);
        if (!serviceBound) {
            if (!bindPending) {
                bindPending = true;
                Intent intent = new Intent("com.mivorio.dev315366.app339857.audio.action.START", null,
                        Radio57097.this, AudioService.class);
                intent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 3);
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339857.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio57097$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app339857.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio57097$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app339857.Radio57097.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57097.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57097.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57097.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57097.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio57097$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        updateNowPlaying();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It cancels
     * an expand task, unbinds when bound or a bind is pending, and unregisters the receivers so a
     * stopped screen gets no broadcasts. Clearing trackTitleView and seekBar makes their next use
     * look the views up again, and hideRefreshing drops any spinner or pending request.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Radio57097_PlaylistManager.isSavingOrExpanding(Radio57097.this)) {
            savePlaylist();
        }
        if (expandTask != null) {
            expandTask.cancel(true);
            expandTask = null;
        }
        if (serviceBound || bindPending) {
            unbindService(audioConnection);
            serviceBound = false;
            bindPending = false;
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
        trackTitleView = null;
        seekBar = null;
        hideRefreshing();
        ActivityTracker.onStop(Radio57097.this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService audioService = this.audioService;
    }
}
