/*
 * A list activity that shows one radio playlist built from resource arrays, with play, pause and
 * stop buttons and a context menu for each track. When the track arrays are expandable, the
 * playlist comes from Radio57093_PlaylistManager: load first, then expand if no saved copy exists,
 * with PlaylistManagerReceiver installing each result. Otherwise onCreate builds it directly.
 * Playback runs in AudioService, which is bound in onStart and driven by intents using the
 * service's own actions. Its broadcasts reach AudioServiceReceiver, which calls back into
 * setTrackTitle, setCurrentTime, updatePlayPauseButtons and updateNowPlaying. Receivers are
 * registered in onStart and unregistered in onStop, and the repeat and playlist modes persist in
 * the shared AudioActivity preferences.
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

public class Radio57093 extends SherlockListActivity implements View.OnClickListener
{
  /**
   * Cancelled and cleared in onStop whenever it is set.
   */
  private CacheRefreshTaskAlt playlistTask;
  /**
   * Created together with the activity; onPrepareDialog posts its fallback runnables through it so
   * they run after the dialog preparation returns.
   */
  private final Handler handler = new Handler();
  /**
   * The connection used for every bindService and unbindService call in this class.
   */
  private ServiceConnection liveServiceConnection = new AudioServiceConnection2(this);
  private ServiceConnection playerServiceConnection = new CacheServiceConnection2(this);
  private View trackInfoView;
  /**
   * Set from Playlist.isExpandable for the track arrays. It decides whether onRestart reloads or
   * re-expands and whether onStop saves the playlist, and it is kept across recreation.
   */
  private boolean playlistExpandable;
  private boolean configRetained;
  /**
   * The list scroll state, carried from onRestoreInstanceState to onResume, where it is applied
   * once and then cleared.
   */
  private Parcelable savedListState;
  /**
   * The refresh action, found in onCreateOptionsMenu; it stays null before the menu is built or
   * when the refresh item was removed.
   */
  private MenuItem refreshMenuItem;
  /**
   * Records a progress request made while refreshMenuItem was null, so onCreateOptionsMenu can
   * show the progress once the item exists; it is saved across recreation.
   */
  private boolean refreshInProgress;
  /**
   * Decides whether the options menu keeps the refresh item; it is set when the playlist is
   * expandable.
   */
  private boolean needRefreshAction;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  /**
   * One Toast reused by showToast, so each mode change updates and reshows the same toast.
   */
  private Toast toast = null;
  private static ThemeHelper themeHelper = new ThemeHelper();
  /**
   * Set as soon as a bind is requested and cleared in onStop. Together with serviceBound it keeps
   * onStart from binding twice and tells onStop that an unbind is needed.
   */
  private boolean bindStarted = false;
  /**
   * When true, refreshList starts track 0 if the service is stopped or is active on another
   * playlist, then clears the flag; onCreate always resets it.
   */
  boolean pendingServiceSync;
  /**
   * These flags gate the context menu entries and their handlers; the ringtone, notification and
   * alarm entries stay out of the menu while their flag is false.
   */
  private boolean ringtoneAllowed = false;
  private boolean notificationSoundAllowed = false;
  private boolean alarmSoundAllowed = false;
  private boolean shareAllowed = true;
  private boolean shareProviderEnabled = false;
  /**
   * The scroll offset of the track info dialog, written by onSaveInstanceState only while the
   * dialog shows and read back in onCreate with a default of 0.
   */
  int trackInfoScrollY;
  /**
   * The texts shown by dialog 2; onPrepareDialog hides the row of any value that is null or empty,
   * and all of them survive recreation.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  private static boolean debugEnabled = true;
  /**
   * onPrepareDialog fills dialog 2 only while this is set, and onCreate avoids the day-old
   * playlist load when it was saved as true.
   */
  boolean showingTrackInfo;
  /**
   * The last text given to setTrackTitle, kept even when no title view exists; it is saved across
   * recreation and compared with no_track by the service receiver.
   */
  String statusText;
  /**
   * -1 means not yet resolved; onCreate fills it from MenuHelper once per instance.
   */
  int themeColor = -1;
  boolean timeHidden = false;
  /**
   * The display rotation recorded at the end of onCreate; it stays -1 if no display is returned.
   */
  private int displayRotation = -1;

  /**
   * The playlist shown in the list. The playlist manager receiver replaces it, and it may be null
   * until a load or an expansion finishes.
   */
  Playlist playlist;
  /**
   * Service references; every use below checks for null first, and onDestroy clears audioService.
   */
  AudioCacheService audioCacheService;
  AudioService audioService;

  PendingTask pendingLoad;
  /**
   * The running track info task, kept so that onDestroy can cancel it.
   */
  TrackInfoTask trackInfoTask;
  /**
   * The track whose info dialog 3 is fetching. It is saved across recreation, so a rebuilt
   * activity resumes the fetch and skips the day-old playlist load.
   */
  AudioItem pendingTrack;

  /**
   * Each receiver is null while unregistered: onStart creates and registers it only while null,
   * and onStop unregisters and clears it, so none is registered twice.
   */
  private Radio57093$PlaylistManagerReceiver playlistManagerReceiver;
  private Radio57093$AudioServiceReceiver audioServiceReceiver;
  private Radio57093$SetRingtoneReceiver ringtoneReceiver;

  /**
   * Builds the share text for one item: the title, then the non-empty author, program and channel
   * in parentheses joined by ", ", then the uri if the item shows it. For example, title "A" with
   * author "B" and channel "C" gives "A (B, C)". Without a title only the uri is used, and a null
   * item gives "". A non-empty result is formatted through listening_to.
   */
  private String describeItem
  (
    AudioItem pi
  )
  {
    // Parts are joined so that the first one present gets no leading comma; for example, title "T"
    // with only program "P" and channel "C" gives "T (P, C)".
    String text;
    String author = "";
    String program = "";
    String channel = "";

    if (pi != null)
    {
      text = pi.getTitle();

      if ((text != null) && (text.length() > 0))
      {
        author = pi.getArtist();
        program = pi.getAlbum();
        channel = pi.getYear();

        boolean hasAuthor = ((author != null) && (author.length() > 0));
        boolean hasProgram = ((program != null) && (program.length() > 0));
        boolean hasChannel = ((channel != null) && (channel.length() > 0));

        if (hasAuthor || hasProgram || hasChannel)
        {
          text += " (";

          if (hasAuthor)
          {
            text += author;

            if (hasProgram)
            {
              text += (", " + program);
            }

            if (hasChannel)
            {
              text += (", " + channel);
            }
          }
          else if (hasProgram)
          {
            text += program;

            if (hasChannel)
            {
              text += (", " + channel);
            }
          }
          else if (hasChannel)
          {
            text += channel;
          }

          text += ")";
        }

        // The uri follows after a space, so "A (B)" with uri "u" becomes "A (B) u".
        if (pi.showsUri())
        {
          if (text.length() > 0)
          {
            text += " ";
          }

          text += pi.getUri();
        }
      }
      else
      {
        // Without a title the uri alone is used, even when the item would not show its uri.
        String title = pi.getUri();

        if ((title != null) && (title.length() > 0))
        {
          text = pi.getUri();
        }
        else
        {
          text = "";
        }
      }
    }
    else
    {
      text = "";
    }

    // Empty text returns "" without formatting, so callers can tell that there is nothing to share
    // and can fall back to the app title.
    return ((text.length() == 0) ? "" : getString(R.string.listening_to, text));
  }

  /**
   * Started by AudioServiceReceiver when playback pauses and stopped on Preparing, Playing and
   * Stopped; it drives a BlinkRunnable bound to this activity.
   */
  ProgressTicker playbackTimer = new ProgressTicker(new BlinkRunnable(this));

  /**
   * Posted one second later by updateNowPlaying while the service is playing.
   */
  Runnable progressUpdater = new ProgressUpdater(this);

  // Bridges the helpers call, with the meanings of Radio57096's bridges.
  static boolean checkState() { return true; }
  static boolean autoResume() { return false; }
  void startTimeBlink() { playbackTimer.start(); }
  void playFirstTrack() { playTrack(0); }
  void clearPendingRefresh() { pendingServiceSync = false; }
  void clearPendingTask() { pendingLoad = null; }
  void clearPendingTrack() { pendingTrack = null; }
  void clearTrackInfoTask() { trackInfoTask = null; }
  void resetTrackInfoScroll() { trackInfoScrollY = 0; }

  /**
   * Checks, in order, that external storage is mounted, that a playlist exists, that the position
   * is valid, that the item is not a live stream, and then the device type. Only when all of them
   * pass is SetRingtoneService started with the item, the playlist folder and the type. Each
   * failed check shows its own long toast.
   */
  private void setAsRingtone
  (
    int position,
    int type
  )
  {
    String state;
    state = Environment.getExternalStorageState();

    if (Environment.MEDIA_MOUNTED.equals(state))
    {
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
            String typeLabel = getTypeLabel(type);
            String msg = getString
              (com.mivorio.dev315366.app339857.R.string.unable_to_set_live_stream, typeLabel);

            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
          }
          else if ((isGsmPhone()) || (type != RingtoneManager.TYPE_RINGTONE))
          {
            // Reached when the device has a phone radio (isGsmPhone is false only for
            // PHONE_TYPE_NONE) or the type is not TYPE_RINGTONE, so notification and alarm sounds
            // skip the radio check.
            Intent serviceIntent = new Intent(this, SetRingtoneService.class);

            serviceIntent.putExtra
            (
              "com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_ITEM",
              item
            );

            serviceIntent.putExtra
            (
              "com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_FOLDER",
              playlist.getFolder()
            );

            serviceIntent.putExtra
            (
              "com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_TYPE",
              type
            );

            startService(serviceIntent);
          }
          else
          {
            // A plain ringtone was asked for on a device with no phone radio.
            int msgId = com.mivorio.dev315366.app339857.R.string.unable_to_set_ringtone_on_wifi;
            Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
          }
        }
        else
        {
          String text = getString
          (
            com.mivorio.dev315366.app339857.R.string.error_could_not_get_selected_item
          );

          Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
      }
      else
      {
        String text;
        text = getString(com.mivorio.dev315366.app339857.R.string.error_no_playlist);
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
      }
    }
    else
    {
      String msg;
      // getTypeLabel throws for an unknown type, so such a type fails here before any toast
      // appears.
      msg = getString(com.mivorio.dev315366.app339857.R.string.unable_to_set_no_external_storage, getTypeLabel(type));

      Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Maps the three RingtoneManager types to labels. Any other value throws
   * IllegalArgumentException, which setAsRingtone does not catch.
   */
  private String getTypeLabel(int type)
  {
    String label;

    switch (type)
    {
      case RingtoneManager.TYPE_NOTIFICATION:
        label = getString(com.mivorio.dev315366.app339857.R.string.notification_sound);
        break;

      case RingtoneManager.TYPE_ALARM:
        label = getString(com.mivorio.dev315366.app339857.R.string.alarm_sound);
        break;

      case RingtoneManager.TYPE_RINGTONE:
        label = getString(com.mivorio.dev315366.app339857.R.string.ringtone);
        break;

      default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }

    return (label);
  }

  /**
   * Records the text in statusText even when no title view exists, then looks the view up lazily.
   * playTrack and onStop null the cached view, and updatePlayPauseButtons is not involved;
   * updateNowPlaying treats a null view as the cue to set the title from the service.
   */
  void setTrackTitle(String title)
  {
    statusText = title;

    if (trackTitleView == null)
    {
      trackTitleView = (TextView)findViewById
      (
        com.mivorio.dev315366.app339857.R.id.track_title
      );
    }

    if (trackTitleView != null)
    {
      trackTitleView.setText(title);
    }
  }

  /**
   * Looks up and caches the time label lazily; without that view the call does nothing.
   */
  void setCurrentTime(String time)
  {
    if (currentTimeView == null)
    {
      currentTimeView = (TextView)(findViewById(com.mivorio.dev315366.app339857.R.id.time_current));
    }

    if (currentTimeView != null)
    {
      currentTimeView.setText(time);
    }
  }

  /**
   * Moves the local playlist to the position, hands the whole playlist to the service and sends
   * its play action with the index. When the service is not yet bound, the same play intent is
   * used to bind; otherwise updateNowPlaying refreshes the controls at once. A null row item, or a
   * missing service, stops after the index change.
   */
  private void playTrack(int position)
  {
    if (playlist != null)
    {
      playlist.setCurrentIndex(position);
    }

    AudioItem tag = (AudioItem)(getListAdapter().getItem(position));

    if (tag != null)
    {
      if (audioService != null)
      {
        audioService.setPlaylist(playlist);
        audioService.syncPlaylist();
        audioService.setAutoResume(false);
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", position);
        startService(intent);

        // Clearing the cached title view makes the next updateNowPlaying set the title from the
        // service.
        trackTitleView = null;

        // bindStarted is set before binding, so onStart does not bind a second time and onStop
        // knows to unbind.
        if (!serviceBound)
        {
          bindStarted = true;
          bindService(intent, liveServiceConnection, Context.BIND_AUTO_CREATE);
        }
        else
        {
          updateNowPlaying();
        }
      }
    }
  }

  /**
   * Package-visible so that AudioServiceReceiver can show and hide it around the ticker.
   */
  TextView currentTimeView;
  private TextView trackTitleView;
  /**
   * Driven by POSITION_CHANGED broadcasts; onStop clears it, and the Stopped case looks it up
   * again.
   */
  SeekBar seekBar;
  /**
   * Added to each list position to get a playlist index; at its default of 0, list row 3 is
   * playlist index 3.
   */
  private int listOffset;

  /**
   * Asks the playlist manager to load the saved JSON playlist. A maxAge of 86400000 ms accepts a
   * copy up to one day old, and onCreate passes 0 instead while track info is being shown or
   * fetched. The answer arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the
   * receiver call expandPlaylist.
   */
  private void loadPlaylist
  (
    long maxAge
  )
  {
    Intent intent = new Intent
    (
      "com.mivorio.dev315366.app339857.Radio57093.PlaylistManager.action.LOAD",
      null,
      this,
      Radio57093_PlaylistManager.class
    );

    intent.putExtra
    (
      "com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME",
      "Radio57093_playlist.json"
    );

    intent.putExtra
    (
      "com.mivorio.dev315366.app339857.PlaylistManager.extra.MAX_AGE_MILLISECS",
      maxAge
    );

    startService(intent);
  }

  /**
   * Creates the PlaylistAdapter on first use and afterwards only swaps its playlist, then restores
   * the scroll position saved by savePlaybackPreferences. A null list view skips everything,
   * including the pending service sync.
   */
  void refreshList
  (
    ListView lv
  )
  {
    if (lv != null)
    {
      if (getListAdapter() == null)
      {
        PlaylistAdapter adapt;

        adapt = new PlaylistAdapter
          (this,
           playlist,
           com.mivorio.dev315366.app339857.R.layout.audio_list_row_radio57093);
        setListAdapter(adapt);
      }
      else
      {
        PlaylistAdapter adapt = (PlaylistAdapter)(getListAdapter());

        if (adapt != null)
        {
          adapt.setPlaylist(playlist);
        }
      }

      // listIndex and listTop live in getPreferences, the activity's own file, not in the shared
      // AudioActivity file used for the modes.
      SharedPreferences settings = getPreferences(MODE_PRIVATE);

      if (settings != null)
      {
        int listIndex = settings.getInt("listIndex", 0);
        int listTop = settings.getInt("listTop", 0);
        getListView().setSelectionFromTop(listIndex, listTop);
      }

      // With a sync pending, track 0 starts when the service is stopped, or when it is active on
      // another playlist. The flag is cleared only once a service is present, so it waits for the
      // service if none is bound yet.
      if ((pendingServiceSync) && (playlist != null))
      {
        if (audioService != null)
        {
          Playlist audioPlaylist;
          audioPlaylist = audioService.getPlaylist();

          boolean playingThis = false;
          playingThis = (playlist.isSamePlaylist(audioPlaylist));

          if (audioService.isStopped())
          {
            playTrack(0);
          }
          else if ((audioService.isActive()) && (!playingThis))
          {
            playTrack(0);
          }

          pendingServiceSync = false;
        }
      }
    }
  }

  /**
   * Applies the mode to the local playlist and to the service's playlist, which may be a different
   * object, then stores its name under PLAYLIST_MODE so that getPlaylistMode returns it next time.
   * A null or empty message shows no toast.
   */
  private void setPlaylistMode
  (
    PlaylistMode mode,
    String message
  )
  {
    if (playlist != null)
    {
      playlist.setPlaylistMode(mode);
    }

    Playlist audioPlaylist = null;

    if (audioService != null)
    {
      audioPlaylist = audioService.getPlaylist();
    }

    if (audioPlaylist != null)
    {
      audioPlaylist.setPlaylistMode(mode);
    }

    SharedPreferences settings;
    settings = getSharedPreferences
    (
      "com.mivorio.dev315366.app339857.AudioActivity",
      Context.MODE_PRIVATE
    );

    if (settings != null)
    {
      SharedPreferences.Editor editor;
      editor = settings.edit();

      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", mode.name());
        editor.commit();
      }
    }

    if ((message != null) && (message.length() > 0))
    {
      showToast(message);
    }
  }

  /**
   * Like setPlaylistMode, except that the service itself is told the mode. The name saved under
   * REPEAT_MODE is what the playlist manager receiver applies to each newly loaded or expanded
   * playlist.
   */
  private void setRepeatMode
  (
    RepeatMode mode,
    String message
  )
  {
    if (audioService != null)
    {
      audioService.setRepeatMode(mode);
    }

    if (playlist != null)
    {
      playlist.setRepeatMode(mode);
    }

    SharedPreferences settings;
    settings = getSharedPreferences
    (
      "com.mivorio.dev315366.app339857.AudioActivity",
      Context.MODE_PRIVATE
    );

    if (settings != null)
    {
      SharedPreferences.Editor editor;
      editor = settings.edit();

      if (editor != null)
      {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }

    if ((message != null) && (message.length() > 0))
    {
      showToast(message);
    }
  }

  private void showToast(String message)
  {
    if ((message != null) && (message.length() > 0))
    {
      // The first call creates the toast with empty text; later calls only replace the text and
      // show it again.
      if (toast == null)
      {
        toast = Toast.makeText
          (Radio57093.this, "", Toast.LENGTH_SHORT);
      }

      if (toast != null)
      {
        toast.setText(message);
        toast.show();
      }
    }
  }

  private ImageButton playButton;

  /**
   * Shows pause and hides play only when playPressed is true and the service holds this playlist;
   * otherwise play is shown, so playback of another playlist always leaves play visible here. Both
   * buttons are looked up lazily and cached.
   */
  void updatePlayPauseButtons(boolean playPressed)
  {
    boolean showPause = false;

    if ((playPressed) && (isPlayingThisPlaylist()))
    {
      showPause = true;
    }

    if (playButton == null)
    {
      playButton = (ImageButton)findViewById
      (
        com.mivorio.dev315366.app339857.R.id.play
      );
    }

    if (playButton != null)
    {
      if (showPause)
      {
        playButton.setVisibility(View.GONE);
      }
      else
      {
        playButton.setVisibility(View.VISIBLE);
      }
    }

    if (pauseButton == null)
    {
      pauseButton = (ImageButton)findViewById
      (
        com.mivorio.dev315366.app339857.R.id.pause
      );
    }

    if (pauseButton != null)
    {
      if (showPause)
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
   * Reloaded from PodcastPreferences on each onStart.
   */
  private PlaybackSource playerType = PlaybackSource.STREAM;

  /**
   * A saved PLAYLIST_MODE wins; otherwise the local playlist's mode is used, then the service's,
   * then SEQUENTIAL. A saved name that is not a PlaylistMode constant makes valueOf throw
   * IllegalArgumentException.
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
      {
        mode = PlaylistMode.SEQUENTIAL;
      }
    }

    return (mode);
  }

  @Override
  protected void onActivityResult(int request, int result, Intent data)
  {
    super.onActivityResult(request, result, data);
  }

  /**
   * Builds a playlist with the fixed path and no tracks set, makes it the manager's current
   * playlist, and asks the manager to expand the four track arrays into it and save the result.
   * Progress shows until PLAYLIST_EXPANDED, or an ERROR_EXPANDING status, hides it. If the builder
   * returns null, a toast is shown and the list is refreshed with whatever playlist is held.
   */
  final void expandPlaylist()
  {
    Intent intent = new Intent
    (
      "com.mivorio.dev315366.app339857.Radio57093.PlaylistManager.action.EXPAND",
      null,
      getApplicationContext(),
      Radio57093_PlaylistManager.class
    );

    // The same path string that onCreate uses for the directly built playlist.
    String builderId = "Radio57093/radio_playlist_339857_315366_57093";
    // Repeat starts OFF here; the receiver replaces it with the saved REPEAT_MODE when the
    // expanded playlist arrives.
    Playlist input = new PlaylistBuilder(this)
    .setPath(builderId)
    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
    .setPlaylistMode(getPlaylistMode())
    .setRepeatMode(RepeatMode.OFF)
    .setOwner(getClass().getName())
    .build();

    if (input != null)
    {
      // The playlist is handed to the manager through its static current playlist rather than
      // through the intent.
      Radio57093_PlaylistManager.setCurrentPlaylist(input);

      intent.putExtra
      (
        "com.mivorio.dev315366.app339857.PlaylistManager.extra.FILES_RES_ID",
        com.mivorio.dev315366.app339857.R.array.Radio57093_track_files
      );

      intent.putExtra
      (
        "com.mivorio.dev315366.app339857.PlaylistManager.extra.TITLES_RES_ID",
        com.mivorio.dev315366.app339857.R.array.Radio57093_track_titles
      );

      intent.putExtra
      (
        "com.mivorio.dev315366.app339857.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        com.mivorio.dev315366.app339857.R.array.Radio57093_track_descriptions
      );

      intent.putExtra
      (
        "com.mivorio.dev315366.app339857.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        com.mivorio.dev315366.app339857.R.array.Radio57093_track_types
      );

      intent.putExtra
      (
        "com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME",
        "Radio57093_playlist.json"
      );

      intent.putExtra
      (
        "com.mivorio.dev315366.app339857.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
        true
      );

      startService(intent);
      showRefreshProgress();
    }
    else
    {
      String msg;
      msg = getString(com.mivorio.dev315366.app339857.R.string.unable_to_expand_playlist);
      Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
      refreshList(getListView());
    }
  }

  /**
   * False when the service or the playlist is missing; otherwise whether the service's playlist
   * is the same playlist as this one.
   */
  final boolean isPlayingThisPlaylist()
  {
    boolean playingThis = false;

    if (audioService != null)
    {
      if (playlist != null)
      {
        Playlist audioPlaylist;
        audioPlaylist = audioService.getPlaylist();

        playingThis = (playlist.isSamePlaylist(audioPlaylist));
      }
    }

    return (playingThis);
  }

  /**
   * Treats every device with a phone radio as GSM: only PHONE_TYPE_NONE returns false, and a
   * missing TelephonyManager returns true.
   */
  private boolean isGsmPhone()
  {
    boolean gsmPhone = true;

    TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

    if ((tm != null) &&
        (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE))
    {
      gsmPhone = false;
    }

    return (gsmPhone);
  }

  // True when the cache service holds a downloaded file for the given uri.
  boolean isTrackCached(String uri)
  {
    return ((audioCacheService != null) &&
            (uri != null) &&
            (uri.length() > 0) &&
            (new File(audioCacheService.getPath(uri)).exists()));
  }

  /**
   * ActivityTracker is told before the default back handling runs.
   */
  @Override
  public void onBackPressed()
  {
    ActivityTracker.onBackPressed(this);
    super.onBackPressed();
  }

  /**
   * Routes the control buttons. Play, pause and stop go to the service as intents. Previous and
   * next go to the service only while it holds this playlist; otherwise they just move the local
   * playlist's current index and redraw the rows. Shuffle toggles between SEQUENTIAL and SHUFFLE,
   * and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
   */
  @Override
  public void onClick(View view)
  {
    if (view != null)
    {
      int id = view.getId();

      if (id == com.mivorio.dev315366.app339857.R.id.play)
      {
        if (audioService != null)
        {
          // The service gets this playlist before play, so the play button always plays this list
          // from its current index.
          audioService.setPlaylist(playlist);
          audioService.syncPlaylist();

          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

          // With no playlist, index 0 is sent, and setPlaylist above received null.
          intent.putExtra
          (
            "com.mivorio.dev315366.app339857.extra.TRACK_INDEX",
            (playlist != null) ? playlist.getCurrentIndex() : 0
          );

          intent.putExtra
          (
            "com.mivorio.dev315366.app339857.extra.PLAYER_TYPE",
            3
          );

          startService(intent);
        }
      }
      else if (id == com.mivorio.dev315366.app339857.R.id.pause)
      {
        if (audioService != null)
        {
          Intent intent;
          intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
          startService(intent);
        }
      }
      else if (id == com.mivorio.dev315366.app339857.R.id.stop)
      {
        if (audioService != null)
        {
          Intent intent;
          intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
      }
      else if (id == com.mivorio.dev315366.app339857.R.id.prev)
      {
        if (isPlayingThisPlaylist())
        {
          Intent intent;
          intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
          startService(intent);
        }
        else if (playlist != null)
        {
          playlist.previous();

          BaseAdapter adapt = (BaseAdapter)(getListAdapter());

          if (adapt != null)
          {
            adapt.notifyDataSetChanged();
          }
        }
        else
        {
          String text;
          text = getString(com.mivorio.dev315366.app339857.R.string.error_no_playlist);
          Toast.makeText
          (
            this,
            text,
            Toast.LENGTH_LONG
          ).show();
        }
      }
      else if (id == com.mivorio.dev315366.app339857.R.id.next)
      {
        if (isPlayingThisPlaylist())
        {
          Intent intent;
          intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
          startService(intent);
        }
        else if (playlist != null)
        {
          playlist.moveToNext(AdvanceReason.MANUAL);

          BaseAdapter adapt = (BaseAdapter)(getListAdapter());

          if (adapt != null)
          {
            adapt.notifyDataSetChanged();
          }
        }
        else
        {
          String text;
          text = getString(com.mivorio.dev315366.app339857.R.string.error_no_playlist);
          Toast.makeText
          (
            this,
            text,
            Toast.LENGTH_LONG
          ).show();
        }
      }
      else if (id == com.mivorio.dev315366.app339857.R.id.indicator_shuffle_box)
      {
        // Any mode other than SEQUENTIAL counts as shuffle on, so this toggle always returns to
        // SEQUENTIAL from it.
        if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
        {
          setPlaylistMode
          (
            PlaylistMode.SHUFFLE,
            "Shuffle is on."
          );
        }
        else
        {
          setPlaylistMode
          (
            PlaylistMode.SEQUENTIAL,
            "Shuffle is off."
          );
        }
      }
      else if (id == com.mivorio.dev315366.app339857.R.id.indicator_repeat_box)
      {
        // The current repeat mode is read from the preferences, not from the playlist, and
        // defaults to OFF; an unknown stored name throws.
        RepeatMode mode = RepeatMode.valueOf(getSharedPreferences
        (
          "com.mivorio.dev315366.app339857.AudioActivity",
          Context.MODE_PRIVATE
        ).getString("REPEAT_MODE", RepeatMode.OFF.name()));

        switch (mode)
        {
          case OFF:
            setRepeatMode
            (
              RepeatMode.ONE_TRACK,
              getString(com.mivorio.dev315366.app339857.R.string.repeating_current_song)
            );
            break;

          case ONE_TRACK:
            setRepeatMode
            (
              RepeatMode.ALL_TRACKS,
              getString(com.mivorio.dev315366.app339857.R.string.repeating_all_songs)
            );
            break;

          case ALL_TRACKS:
            setRepeatMode
            (
              RepeatMode.OFF,
              getString(com.mivorio.dev315366.app339857.R.string.repeat_is_off)
            );
            break;
        }
      }
    }
  }

  /**
   * Each group number selects the action. Any known group returns true even when its guard skipped
   * the work, while unknown groups and the -1 item id defer to the superclass.
   */
  @Override
  public boolean onContextItemSelected
  (
    android.view.MenuItem item
  )
  {
    boolean selected;

    // The item id holds the list position the menu was opened on.
    int itemId = item.getItemId();

    if (itemId != -1)
    {
      // With listOffset 0, an entry added for row 5 acts on playlist index 5.
      int position = listOffset + itemId;
      int group = item.getGroupId();

      switch (group)
      {
        // Set as ringtone
        case 1:
          if (ringtoneAllowed)
          {
            setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
          }
          break;

        // Set as notification sound
        case 2:
          if (notificationSoundAllowed)
          {
            setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
          }
          break;

        // Set as alarm sound
        case 3:
          if (alarmSoundAllowed)
          {
            setAsRingtone(position, RingtoneManager.TYPE_ALARM);
          }
          break;

        // Track info
        case 6:
          if (playlist != null)
          {
            AudioItem item1;
            item1 = playlist.getItem(position);

            if (item1 != null)
            {
              item1.getSource().isLiveStream();
              // The track is kept for onPrepareDialog, which starts the fetch when dialog 3 is
              // shown.
              pendingTrack = item1;
              showDialog(3);
            }
          }
          break;

        // Download and play
        case 11:
          if (playlist != null)
          {
            AudioItem pi = playlist.getItem(position);

            if (pi != null)
            {
              if (pi.isDownloadable())
              {
                if (!pi.getSource().isLiveStream())
                {
                  // The bound cache service is called directly when present; otherwise a DOWNLOAD
                  // intent carrying FROM_URI and AUTOPLAY true starts it. Items that are not
                  // downloadable, and live streams, are skipped without a message.
                  if (audioCacheService != null)
                  {
                    audioCacheService.download
                    (
                      pi.getUri(),
                      false,
                      true
                    );
                  }
                  else
                  {
                    Intent intent;

                    intent = new Intent
                    (
                      "com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD",
                      null,
                      getApplicationContext(),
                      AudioCacheService.class
                    );

                    intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", pi.getUri());
                    intent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", true);
                    startService(intent);
                  }
                }
              }
            }
          }
          break;

        // Download
        case 12:
          if (playlist != null)
          {
            AudioItem pi = playlist.getItem(position);

            if (pi != null)
            {
              if (pi.isDownloadable())
              {
                if (!pi.getSource().isLiveStream())
                {
                  if (audioCacheService != null)
                  {
                    audioCacheService.download
                    (
                      pi.getUri(),
                      false,
                      false
                    );
                  }
                  else
                  {
                    Intent intent;

                    intent = new Intent
                    (
                      "com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD",
                      null,
                      getApplicationContext(),
                      AudioCacheService.class
                    );

                    intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", pi.getUri());
                    intent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", false);
                    startService(intent);
                  }
                }
              }
            }
          }
          break;

        // Cancel download
        case 13:
          // Cancelling needs the bound cache service; unlike download and delete, it has no intent
          // fallback.
          if ((playlist != null) && (audioCacheService != null))
          {
            AudioItem pi = playlist.getItem(position);

            if (pi != null)
            {
              audioCacheService.cancelDownload(pi.getUri());
            }
          }
          break;

        // Play
        case 14:
          // Groups 14 and 15 both play the chosen track through playTrack.
          playTrack(position);
          break;

        case 15:
          playTrack(position);
          break;

        // Pause
        case 16:
          if ((audioService != null) &&
              (playlist != null))
          {
            // Pause applies only when the service holds this playlist and the chosen row is its
            // current index; other rows are ignored.
            boolean current = (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(position));

            if (current)
            {
              audioService.syncPlaylist();
              audioService.setAutoResume(false);
              Intent intent;

              intent = new Intent
              (
                audioService.getPauseAction(),
                null,
                this,
                audioService.getClass()
              );

              startService(intent);
            }
          }
          break;

        // Stop
        case 17:
          if ((audioService != null) &&
              (playlist != null))
          {
            // Same rule as pause: only the current row of the playlist the service holds can be
            // stopped.
            boolean current = (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(position));

            if (current)
            {
              audioService.syncPlaylist();
              audioService.setAutoResume(false);
              Intent intent;

              intent = new Intent
              (
                audioService.getStopAction(),
                null,
                this,
                audioService.getClass()
              );

              startService(intent);
            }
          }
          break;

        // Clear resume info
        case 18:
          // For the current track the player is released and then its stored progress is reset to
          // 0; for any other track only the cache service's progress is reset.
          if ((audioService != null) &&
              (playlist != null))
          {
            boolean cleared = false;
            boolean current = (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(position));

            // The current track counts as cleared even without a cache service, because the player
            // was released.
            if (current)
            {
              audioService.syncPlaylist();
              audioService.setAutoResume(false);
              audioService.releasePlayer();
              cleared = true;

              if (audioCacheService != null)
              {
                audioCacheService.setProgress
                  (playlist.getUriAt(position), 0);
              }
            }
            else
            {
              // Without a cache service, a row that is not current changes nothing and the list is
              // not redrawn.
              if (audioCacheService != null)
              {
                audioCacheService.setProgress
                  (playlist.getUriAt(position), 0);
                cleared = true;
              }
            }

            if (cleared)
            {
              BaseAdapter adapt = (BaseAdapter)getListAdapter();

              if (adapt != null)
              {
                adapt.notifyDataSetChanged();
              }
            }
          }
          break;

        // Delete downloaded file
        case 19:
          if (playlist != null)
          {
            AudioItem pi = playlist.getItem(position);

            if (pi != null)
            {
              // Deletion goes straight to the bound cache service, or through a DELETE intent
              // carrying FROM_URI when none is bound.
              if (audioCacheService != null)
              {
                audioCacheService.deleteCachedFile(pi.getUri());
              }
              else
              {
                Intent intent;

                intent = new Intent
                (
                  "com.mivorio.dev315366.app339857.AudioCache.action.DELETE",
                  null,
                  getApplicationContext(),
                  AudioCacheService.class
                );

                intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", pi.getUri());
                startService(intent);
              }
            }
          }
          break;

        // Share
        case 4:
          // Builds a text/plain share from describeItem. A missing item or playlist shows an error
          // toast and starts nothing.
          if (shareAllowed)
          {
            Intent intent = null;

            if (playlist != null)
            {
              AudioItem pi = playlist.getItem(position);

              if (pi != null)
              {
                String shareMsg = describeItem(pi);

                // An item with neither title nor uri is shared as "listening to" the app title
                // instead.
                if (shareMsg.length() == 0)
                {
                  shareMsg = getString(R.string.listening_to, MenuHelper.getTitle(this, themeColor));
                }

                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareMsg);
              }
              else
              {
                Toast.makeText
                (
                  this,
                  com.mivorio.dev315366.app339857.R.string.error_could_not_get_selected_item,
                  Toast.LENGTH_LONG
                ).show();
              }
            }
            else
            {
              Toast.makeText
              (
                this,
                com.mivorio.dev315366.app339857.R.string.error_no_playlist,
                Toast.LENGTH_LONG
              ).show();
            }

            if (intent != null)
            {
              startActivity(intent);
            }
          }
          break;

        default:
          // Returns the superclass answer directly, so unknown groups skip selected = true.
          return (super.onContextItemSelected(item));
      }

      selected = true;
    }
    else
    {
      selected = super.onContextItemSelected(item);
    }

    return (selected);
  }

  /**
   * Inflates the list layout and the radio controls stub, wires the buttons, theme and background,
   * and restores saved state, then obtains the playlist. If the manager is not already loading, an
   * expandable track set is loaded from the saved file, and any other set is built from the
   * resource arrays at once. If it is loading, only the refresh flags and progress are set up, and
   * the playlist arrives by broadcast.
   */
  @Override
  public void onCreate
  (
    Bundle savedInstanceState
  )
  {
    super.onCreate(savedInstanceState);
    setContentView(com.mivorio.dev315366.app339857.R.layout.audio_list);
    ViewStub stub = (ViewStub)findViewById(com.mivorio.dev315366.app339857.R.id.music_controls);

    if (stub != null)
    {
      stub.setLayoutResource(com.mivorio.dev315366.app339857.R.layout.radio_controls);
      // -1 is View.NO_ID, so the inflated view keeps the id given in the radio_controls layout.
      stub.setInflatedId(-1);
      View inflated = stub.inflate();

      if (inflated == null)
      {
        stub.setVisibility(View.GONE);
      }
      else
      {
        TextView trackTitle = (TextView)(inflated.findViewById(com.mivorio.dev315366.app339857.R.id.track_title));

        if (trackTitle != null)
        {
          // A colour string that cannot be parsed throws IllegalArgumentException; it is ignored,
          // and the title keeps its layout colour.
          try
          {
            trackTitle.setTextColor
              (Color.parseColor("#bebebe"));
          }

          catch (IllegalArgumentException parseError)
          {
          }
        }
      }
    }

    // The buttons are cached here for updatePlayPauseButtons, and this activity handles their
    // clicks in onClick.
    if (playButton == null)
    {
      playButton = (ImageButton)findViewById
      (
        com.mivorio.dev315366.app339857.R.id.play
      );
    }

    if (playButton != null)
    {
      playButton.setOnClickListener(this);
    }

    if (pauseButton == null)
    {
      pauseButton = (ImageButton)findViewById
      (
        com.mivorio.dev315366.app339857.R.id.pause
      );
    }

    if (pauseButton != null)
    {
      pauseButton.setOnClickListener(this);
    }

    if (stopButton == null)
    {
      stopButton = (ImageButton)findViewById
      (
        com.mivorio.dev315366.app339857.R.id.stop
      );
    }

    if (stopButton != null)
    {
      stopButton.setOnClickListener(this);
    }

    // themeColor starts at -1, so this resolves it once per instance.
    if (themeColor == -1)
    {
      themeColor = MenuHelper.getThemeId((Context)this);
    }

    ActionBar actionBar = getSupportActionBar();

    if (actionBar != null)
    {
      MenuHelper.setupActionBar(actionBar, false, themeHelper.get(this, "list"));
      MenuHelper.applyTheme(this, actionBar, themeColor);
    }

    ListView listView = getListView();

    // Registering the list is what sends long presses on rows to onCreateContextMenu.
    registerForContextMenu(listView);
    backgroundImage = (ImageView)findViewById
    (
      com.mivorio.dev315366.app339857.R.id.background_image
    );

    if (backgroundImage != null)
    {
      ImageLoader.loadImage
      (
        backgroundImage,
        getResources(),
        com.mivorio.dev315366.app339857.R.drawable.radio57093_background_image
      );
    }

    View frosting = findViewById(com.mivorio.dev315366.app339857.R.id.background_frosting);

    if (frosting != null)
    {
      // An ARGB colour with alpha 0x7F, which is 127 of 255, so the grey frosting is about half
      // transparent.
      int frostColor = 0x7F333333;
      frosting.setBackgroundColor(frostColor);
    }

    boolean handledRetrieval = false;

    if (savedInstanceState != null)
    {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      // A saved pending track means a track info fetch was in progress; handledRetrieval then
      // blocks the day-old playlist load below.
      pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");

      if (pendingTrack != null)
      {
        handledRetrieval = true;
      }

      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");

      // The restored text is pushed back into the newly inflated title view.
      if (statusText != null)
      {
        setTrackTitle(statusText);
      }

      // A progress request saved before the menu existed is carried over, so onCreateOptionsMenu
      // shows it once the refresh item is found.
      refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    // A pending service sync is never carried across recreation.
    pendingServiceSync = false;

    // The maximum age of a saved playlist is one day (24 hours * 60 minutes *
    // 60 seconds * 1000 milliseconds per second).

    if (!Radio57093_PlaylistManager.isLoading(this))
    {
      // The assignment inside the condition also records the result for onRestart and onStop.
      if ((playlistExpandable = Playlist.isExpandable(this, com.mivorio.dev315366.app339857.R.array.Radio57093_track_types, com.mivorio.dev315366.app339857.R.array.Radio57093_track_files)))
      {
        needRefreshAction = true;

        boolean allowDayOld;
        allowDayOld = false;

        // A saved copy may be reused only when neither the track info dialog nor its fetch was
        // active; otherwise maxAge 0 is sent.
        if (!showingTrackInfo)
        {
          allowDayOld = !handledRetrieval;
        }

        loadPlaylist(allowDayOld ? 86400000L : 0L);
      }
      else
      {
        // Tracks that are not expandable are built straight from the four arrays, with the saved
        // or fallback playlist mode and repeat OFF, and shown at once without the manager.
        playlist = new PlaylistBuilder(this)
        .setPath("Radio57093/radio_playlist_339857_315366_57093")
        .setTracks
        (
          this,
          com.mivorio.dev315366.app339857.R.array.Radio57093_track_files,
          com.mivorio.dev315366.app339857.R.array.Radio57093_track_titles,
          com.mivorio.dev315366.app339857.R.array.Radio57093_track_descriptions,
          com.mivorio.dev315366.app339857.R.array.Radio57093_track_types
        )
        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
        .setPlaylistMode(getPlaylistMode())
        .setRepeatMode(RepeatMode.OFF)
        .setOwner(getClass().getName())
        .build();

        refreshList(listView);
      }
    }
    else
    {
      // A fresh start works the refresh flags out itself while the manager is busy; a recreation
      // keeps the values restored above.
      if (savedInstanceState == null)
      {
        playlistExpandable = Playlist.isExpandable(this, com.mivorio.dev315366.app339857.R.array.Radio57093_track_types, com.mivorio.dev315366.app339857.R.array.Radio57093_track_files);
        needRefreshAction = playlistExpandable;
      }

      // If the busy manager is expanding, the progress is shown, or kept pending until the menu
      // exists.
      if (Radio57093_PlaylistManager.isExpanding(this))
      {
        showRefreshProgress();
      }
    }

    // The hardware volume keys control the music stream while this activity is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    ActivityTracker.onCreate(this);
    ActivityHook.attach(this);

    WindowManager windowMgr;
    windowMgr = (WindowManager)getSystemService(WINDOW_SERVICE);

    Display display;
    display = windowMgr.getDefaultDisplay();

    if (display != null)
    {
      displayRotation = display.getRotation();
    }
  }

  /**
   * Builds the menu for a row whose playlist index is valid. It adds track info when the item
   * exists, then ringtone only with a phone radio, then notification, alarm and share as their
   * flags allow. Each entry stores the raw list row as its item id, and onContextItemSelected adds
   * listOffset back. The cast assumes the menu was opened on the list registered in onCreate.
   */
  @Override
  public void onCreateContextMenu
  (
    ContextMenu menu,
    View view,
    ContextMenu.ContextMenuInfo menuInfo
  )
  {
    super.onCreateContextMenu(menu, view, menuInfo);
    AdapterView.AdapterContextMenuInfo info;
    info = (AdapterView.AdapterContextMenuInfo)menuInfo;

    int position = info.position + listOffset;

    if (playlist != null)
    {
      if (playlist.isValidIndex(position))
      {
        AudioItem item = playlist.getItem(position);

        if (item != null)
        {
          menu.setHeaderTitle(item.getTitle());

          menu.add
          (
            6,
            info.position,
            0,
            com.mivorio.dev315366.app339857.R.string.audio_context_menu_track_info
          );
        }
        else
        {
          // A null item still gets a generic header, and the other entries are added regardless.
          menu.setHeaderTitle
            (com.mivorio.dev315366.app339857.R.string.audio_context_menu_title);
        }

        if (ringtoneAllowed)
        {
          if (isGsmPhone())
          {
            menu.add
            (
              1,
              info.position,
              0,
              com.mivorio.dev315366.app339857.R.string.audio_context_menu_ringtone
            );
          }
        }

        if (notificationSoundAllowed)
        {
          menu.add
          (
            2,
            info.position,
            0,
            com.mivorio.dev315366.app339857.R.string.audio_context_menu_notification_sound
          );
        }

        if (alarmSoundAllowed)
        {
          menu.add
          (
            3,
            info.position,
            0,
            com.mivorio.dev315366.app339857.R.string.audio_context_menu_alarm_sound
          );
        }

        if (shareAllowed)
        {
          menu.add
          (
            4,
            info.position,
            0,
            com.mivorio.dev315366.app339857.R.string.audio_context_menu_share
          );
        }
      }
    }
  }

  /**
   * Dialog 0 comes from DialogFactory, 3 is an indeterminate progress shown while track info is
   * fetched, and 2 is the track info dialog. Any other id goes to the superclass.
   */
  @Override
  protected Dialog onCreateDialog
  (
    int id
  )
  {
    Dialog dialog;

    switch (id)
    {
      case 0:
        dialog = DialogFactory.create(this);
        break;

      // Progress while the track info is fetched
      case 3:
        {
          ProgressDialog progress = new ProgressDialog(this);
          dialog = progress;

          progress.setMessage
          (getString(R.string.getting_track_info));

          progress.setIndeterminate(true);

          // Cancelling the progress is handled by LoadCancelListenerAlt with this activity.
          progress.setOnCancelListener
            (new LoadCancelListenerAlt(this));
        }
        break;

      // Track info
      case 2:
        LayoutInflater inflater = LayoutInflater.from(this);
        int layout = com.mivorio.dev315366.app339857.R.layout.audio_track_info;
        // The inflated view is kept because managed dialogs are created once per id;
        // onPrepareDialog refills it on each show, and onSaveInstanceState reads its scroll
        // offset.
        trackInfoView = inflater.inflate(layout, null);

        dialog = new AlertDialog.Builder(this)
        .setTitle(R.string.track_info_dialog_title)
        .setView(trackInfoView)
        .setPositiveButton
        (android.R.string.ok, new DialogClickListenerAlt(this))
        .setOnCancelListener(new DialogCancelListenerAlt(this))
        .create();
        break;

      default:
        dialog = super.onCreateDialog(id);
        break;
    }

    return (dialog);
  }

  /**
   * The radio menu is inflated first, keeping its share item only while the share provider is
   * enabled, and then the default menu. The refresh item stays only when needRefreshAction is set,
   * and a pending refresh progress is shown once that item is found.
   */
  @Override
  public boolean onCreateOptionsMenu
  (
    Menu menu
  )
  {
    MenuInflater inflater;
    inflater = getSupportMenuInflater();

    inflater.inflate
    (com.mivorio.dev315366.app339857.R.menu.radio_list_options_menu, menu);

    if (shareProviderEnabled)
    {
      MenuItem shareMenu;
      shareMenu = menu.findItem
      (com.mivorio.dev315366.app339857.R.id.share);

      if (shareMenu != null)
      {
        ShareActionProvider shareProvider;
        // The share intent is built now, so the provider shares whatever was playing when the menu
        // was created.
        shareProvider = (ShareActionProvider)shareMenu.getActionProvider();

        shareProvider.setShareHistoryFileName("share_history.xml");
        Intent shareIntent = createShareIntent();
        shareProvider.setShareIntent(shareIntent);
      }
    }
    else
    {
      menu.removeItem
      (com.mivorio.dev315366.app339857.R.id.share);
    }

    inflater.inflate
    (com.mivorio.dev315366.app339857.R.menu.default_options_menu, menu);

    if (needRefreshAction)
    {
      refreshMenuItem = menu.findItem(com.mivorio.dev315366.app339857.R.id.refresh);

      if (refreshInProgress)
      {
        // Now that the item exists, showRefreshProgress shows the progress view and clears the
        // pending flag.
        showRefreshProgress();
      }
    }
    else
    {
      refreshMenuItem = null;

      menu.removeItem(com.mivorio.dev315366.app339857.R.id.refresh);
    }

    return (super.onCreateOptionsMenu(menu));
  }

  private ImageView backgroundImage;

  /**
   * Cancels any track info fetch, drops the pending track and the service reference, and releases
   * the background image's drawables after the superclass has run.
   */
  @Override
  protected void onDestroy()
  {
    ActivityTracker.onDestroy(this);
    super.onDestroy();
    AudioService serviceToDestroy = audioService;

    if (trackInfoTask != null)
    {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }

    pendingTrack = null;
    audioService = null;

    if (backgroundImage != null)
    {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  /**
   * Converts the row to a playlist index and plays it; a negative index is ignored.
   */
  @Override
  protected void onListItemClick
  (
    ListView l,
    View v,
    int position,
    long id
  )
  {
    int index = position + listOffset;

    if (index >= 0)
    {
      playTrack(index);
    }

    super.onListItemClick(l, v, position, id);
  }

  /**
   * While the service is active, the text is "listening to" its now-playing text, which is skipped
   * when it equals no_track, followed by the current item's uri when that item shows it. Otherwise
   * the playlist's current item is described. With no text either way, the app title is used, so
   * the intent always carries text.
   */
  private Intent createShareIntent()
  {
    String text = "";

    if ((audioService != null) && (audioService.isActive()))
    {
      String trackTitle = audioService.getNowPlayingText();

      if ((trackTitle != null) && (trackTitle.length() > 0))
      {
        if (!trackTitle.equals(getString(R.string.no_track)))
        {
          text = getString(R.string.listening_to, trackTitle);
        }
      }

      AudioItem item = audioService.getCurrentItem();

      if ((item != null) && (item.showsUri()))
      {
        if (text.length() > 0)
        {
          // With no usable now-playing text, the uri alone is shared, without the listening_to
          // wrapper.
          text += ' ';
        }

        text += item.getUri();
      }
    }
    else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
    {
      // describeItem returns "" for a null current item, which then falls through to the app
      // title.
      String trackName = describeItem(playlist.getCurrentItem());
      text = trackName;
    }

    if (text.length() == 0)
    {
      text = getString(R.string.listening_to, MenuHelper.getTitle(this, themeColor));
    }

    Intent shareIntent;
    shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);

    return (shareIntent);
  }

  /**
   * Stop, refresh and share are handled here, and refresh saves the list position before
   * re-expanding. The shuffle items leave selected false, so MenuHelper and the superclass still
   * see them after the mode changes.
   */
  @Override
  public boolean onOptionsItemSelected
  (
    MenuItem item
  )
  {
    boolean selected = false;

    int id = item.getItemId();

    if (id == com.mivorio.dev315366.app339857.R.id.stop)
    {
      if (audioService != null)
      {
        Intent intent;

        intent = new Intent
        (
          audioService.getStopAction(),
          null,
          this,
          audioService.getClass()
        );

        startService(intent);
      }

      selected = true;
    }
    else if (id == com.mivorio.dev315366.app339857.R.id.refresh)
    {
      savePlaybackPreferences();
      expandPlaylist();
      selected = true;
    }
    else if (id == com.mivorio.dev315366.app339857.R.id.share)
    {
      Intent shareIntent = createShareIntent();
      startActivity(shareIntent);
      selected = true;
    }
    else if (id == com.mivorio.dev315366.app339857.R.id.shuffle_mode_on)
    {
      setPlaylistMode(PlaylistMode.SHUFFLE, null);
    }
    else if (id == com.mivorio.dev315366.app339857.R.id.shuffle_mode_off)
    {
      setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
    }
    else if (id == com.mivorio.dev315366.app339857.R.id.repeat_mode_off)
    {
      // The repeat items act only when a playlist exists; without one they fall through to
      // MenuHelper.
      if (playlist != null)
      {
        setRepeatMode(RepeatMode.OFF, null);
        selected = true;
      }
    }
    else if (id == com.mivorio.dev315366.app339857.R.id.repeat_mode_single)
    {
      if (playlist != null)
      {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
        selected = true;
      }
    }
    else if (id == com.mivorio.dev315366.app339857.R.id.repeat_mode_all)
    {
      if (playlist != null)
      {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
        selected = true;
      }
    }
    else if (id == com.mivorio.dev315366.app339857.R.id.goto_current_track)
    {
      if (playlist != null)
      {
        AudioService currentService = audioService;
      }

      Toast.makeText
      (
        this,
        com.mivorio.dev315366.app339857.R.string.no_current_track,
        Toast.LENGTH_LONG
      ).show();

      selected = true;
    }

    // Short-circuit order: a handled item never reaches MenuHelper or the superclass.
    if ((selected) ||
        (MenuHelper.handleOptionsItem(this, item)) ||
        (super.onOptionsItemSelected(item)))
    {
      selected = true;
    }

    return (selected);
  }

  /**
   * Saves the list position and playlist state each time the activity leaves the foreground.
   */
  @Override
  protected void onPause()
  {
    ActivityTracker.onPause(this);
    super.onPause();

    savePlaybackPreferences();
    configRetained = false;
  }

  /**
   * For dialog 2, fills the track info view: the title falls back to track_has_no_title, and the
   * artist, album, year, shoutcast and description rows, each a heading, a line and a text, are
   * shown only when their value is non-empty. For dialog 3, starts the fetch for pendingTrack,
   * choosing the task by the track's source.
   */
  @Override
  protected void onPrepareDialog
  (
    int id,
    Dialog dialog
  )
  {
    super.onPrepareDialog(id, dialog);

    // Track info
    if (id == 2)
    {
      // Nothing is filled unless showingTrackInfo is set, so otherwise the view keeps its earlier
      // texts.
      if (showingTrackInfo)
      {
        if (trackInfoView != null)
        {
          View infoView = trackInfoView;
          TextView tv;

          tv = (TextView)infoView.findViewById
          (com.mivorio.dev315366.app339857.R.id.title_text);

          if (tv != null)
          {
            if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
            {
              tv.setText(trackInfoTitle);
            }
            else
            {
              tv.setText(getString(R.string.track_has_no_title));
            }
          }

          View artistHeading = infoView.findViewById
          (com.mivorio.dev315366.app339857.R.id.artist_heading);

          View artistLine = infoView.findViewById
          (com.mivorio.dev315366.app339857.R.id.artist_line);

          tv = (TextView)infoView.findViewById
          (com.mivorio.dev315366.app339857.R.id.artist_text);

          if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
          {
            if (artistHeading != null)
            {
              artistHeading.setVisibility(View.VISIBLE);
            }

            if (artistLine != null)
            {
              artistLine.setVisibility(View.VISIBLE);
            }

            if (tv != null)
            {
              tv.setText(trackInfoArtist);
              tv.setVisibility(View.VISIBLE);
            }
          }
          else
          {
            if (artistHeading != null)
            {
              artistHeading.setVisibility(View.GONE);
            }

            if (artistLine != null)
            {
              artistLine.setVisibility(View.GONE);
            }

            if (tv != null)
            {
              tv.setVisibility(View.GONE);
            }
          }

          View albumHeading = infoView.findViewById
          (com.mivorio.dev315366.app339857.R.id.album_heading);

          View albumLine = infoView.findViewById
          (com.mivorio.dev315366.app339857.R.id.album_line);

          tv = (TextView)infoView.findViewById
          (com.mivorio.dev315366.app339857.R.id.album_text);

          if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
          {
            if (albumHeading != null)
            {
              albumHeading.setVisibility(View.VISIBLE);
            }

            if (albumLine != null)
            {
              albumLine.setVisibility(View.VISIBLE);
            }

            if (tv != null)
            {
              tv.setText(trackInfoAlbum);
              tv.setVisibility(View.VISIBLE);
            }
          }
          else
          {
            if (albumHeading != null)
            {
              albumHeading.setVisibility(View.GONE);
            }

            if (albumLine != null)
            {
              albumLine.setVisibility(View.GONE);
            }

            if (tv != null)
            {
              tv.setVisibility(View.GONE);
            }
          }

          View yearHeading = infoView.findViewById
          (com.mivorio.dev315366.app339857.R.id.year_heading);

          View yearLine = infoView.findViewById
          (com.mivorio.dev315366.app339857.R.id.year_line);

          tv = (TextView)infoView.findViewById
          (com.mivorio.dev315366.app339857.R.id.year_text);

          if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
          {
            if (yearHeading != null)
            {
              yearHeading.setVisibility(View.VISIBLE);
            }

            if (yearLine != null)
            {
              yearLine.setVisibility(View.VISIBLE);
            }

            if (tv != null)
            {
              tv.setText(trackInfoYear);
              tv.setVisibility(View.VISIBLE);
            }
          }
          else
          {
            if (yearHeading != null)
            {
              yearHeading.setVisibility(View.GONE);
            }

            if (yearLine != null)
            {
              yearLine.setVisibility(View.GONE);
            }

            if (tv != null)
            {
              tv.setVisibility(View.GONE);
            }
          }

          View shoutcastHeading = infoView.findViewById
          (com.mivorio.dev315366.app339857.R.id.shoutcast_heading);

          View shoutcastLine = infoView.findViewById
          (com.mivorio.dev315366.app339857.R.id.shoutcast_line);

          tv = (TextView)infoView.findViewById
          (com.mivorio.dev315366.app339857.R.id.shoutcast_text);

          if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
          {
            if (shoutcastHeading != null)
            {
              shoutcastHeading.setVisibility(View.VISIBLE);
            }

            if (shoutcastLine != null)
            {
              shoutcastLine.setVisibility(View.VISIBLE);
            }

            if (tv != null)
            {
              tv.setText(trackInfoShoutcast);
              tv.setVisibility(View.VISIBLE);
            }
          }
          else
          {
            if (shoutcastHeading != null)
            {
              shoutcastHeading.setVisibility(View.GONE);
            }

            if (shoutcastLine != null)
            {
              shoutcastLine.setVisibility(View.GONE);
            }

            if (tv != null)
            {
              tv.setVisibility(View.GONE);
            }
          }

          View descriptionHeading = infoView.findViewById
          (com.mivorio.dev315366.app339857.R.id.description_heading);

          View descriptionLine = infoView.findViewById
          (com.mivorio.dev315366.app339857.R.id.description_line);

          tv = (TextView)infoView.findViewById
          (com.mivorio.dev315366.app339857.R.id.description_text);

          if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
          {
            if (descriptionHeading != null)
            {
              descriptionHeading.setVisibility(View.VISIBLE);
            }

            if (descriptionLine != null)
            {
              descriptionLine.setVisibility(View.VISIBLE);
            }

            if (tv != null)
            {
              tv.setText(trackInfoDescription);
              tv.setVisibility(View.VISIBLE);

              ScrollView scrollView;

              scrollView = (ScrollView)infoView.findViewById
              (com.mivorio.dev315366.app339857.R.id.scrollview);

              if (scrollView != null)
              {
                // Posted to the scroll view, so it runs after the current pass rather than while
                // the dialog is being prepared.
                scrollView.post(new ScrollToRunnableAlt(this, scrollView));
              }
            }
          }
          else
          {
            if (descriptionHeading != null)
            {
              descriptionHeading.setVisibility(View.GONE);
            }

            if (descriptionLine != null)
            {
              descriptionLine.setVisibility(View.GONE);
            }

            if (tv != null)
            {
              tv.setVisibility(View.GONE);
            }
          }

        }
      }
    }
    // Fetching track info
    else if (id == 3)
    {
      // Each branch stores its task in trackInfoTask so that onDestroy can cancel it.
      if (pendingTrack != null)
      {
        AudioItem track;
        track = pendingTrack;

        // Live streams are queried through an ArtTask with a StreamStatsCallback on the stream
        // uri.
        if (track.getSource().isLiveStream())
        {
          pendingTrack = track;
          StreamStatsCallback callback;
          callback = new StreamStatsCallback(this, track);
          ArtTask task = new ArtTask(callback);
          trackInfoTask = task;

          String[] params = new String[1];
          params[0] = track.getUri();
          task.execute(params);
        }
        else
        {
          pendingTrack = track;
          TrackMetadataCallback callback;
          callback = new TrackMetadataCallback(this, track);

          // Asset tracks are opened from the app's assets through an AssetFileDescriptor; other
          // tracks go to FileTrackInfoTask by uri.
          if (track.isAsset())
          {
            MetadataTask task;
            task = new MetadataTask(callback);
            trackInfoTask = task;

            try
            {
              String fileName = track.getUri();
              String folder = playlist != null ? playlist.getFolder() : null;

              // The folder prefixes the uri, so folder "radio" with uri "a.mp3" opens
              // "radio/a.mp3"; a null or empty folder leaves the uri as it is.
              if ((folder != null) && (!"".equals(folder)))
              {
                fileName = folder + "/" + fileName;
              }

              AssetFileDescriptor[] params = new AssetFileDescriptor[1];
              AssetFileDescriptor afd = getAssets().openFd(fileName);
              params[0] = afd;
              task.execute(params);
            }

            catch (IOException exception)
            {
              // If the asset cannot be opened, the task and the track are dropped and
              // RadioTrackLoaderAlt is posted with the track, so it runs after this method
              // returns.
              exception.printStackTrace();
              trackInfoTask = null;
              pendingTrack = null;

              if (handler != null)
              {
                handler.post(new RadioTrackLoaderAlt(this, track));
              }
            }
          }
          else
          {
            FileTrackInfoTask task;
            task = new FileTrackInfoTask(callback);
            trackInfoTask = task;
            String[] params = new String[1];
            params[0] = track.getUri();
            task.execute(params);
          }
        }
      }
      else
      {
        // Without a pending track, TrackErrorToastAlt is posted instead.
        if (handler != null)
        {
          handler.post(new TrackErrorToastAlt(this));
        }
      }
    }

  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    return (super.onPrepareOptionsMenu(menu));
  }

  /**
   * For an expandable playlist, the manager's stored status decides: EXPANDED re-expands the
   * arrays, SAVED reloads a saved copy up to one day old, and any other status does nothing.
   */
  @Override
  protected void onRestart()
  {
    super.onRestart();

    if (playlistExpandable)
    {
      ActivityTracker.onRestart();
      PlaylistStatus status;
      status = Radio57093_PlaylistManager.readStatus(this);

      if (status == PlaylistStatus.EXPANDED)
      {
        expandPlaylist();
      }
      else if (status == PlaylistStatus.SAVED)
      {
        loadPlaylist(86400000L);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    // Only stashed here; onResume applies it to the list.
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

  /**
   * Marks the instance as retained across a configuration change; onPause clears the flag.
   */
  @Override
  public Object onRetainNonConfigurationInstance()
  {
    configRetained = true;

    return (super.onRetainNonConfigurationInstance());
  }

  /**
   * Saves the list scroll state, the pending track, the track info texts and scroll offset, the
   * refresh flags and statusText under the keys that onCreate reads back.
   */
  @Override
  public void onSaveInstanceState
  (
    Bundle outState
  )
  {
    super.onSaveInstanceState(outState);
    savedListState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", savedListState);

    if (pendingTrack != null)
    {
      outState.putParcelable("GettingTrackInfo", pendingTrack);
    }

    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

    // The scroll offset is written only while the dialog is showing; otherwise the key is absent
    // and onCreate falls back to 0.
    if ((showingTrackInfo) && (trackInfoView != null))
    {
      View infoView = trackInfoView;
      View scrollView;

      scrollView = infoView.findViewById
      (com.mivorio.dev315366.app339857.R.id.scrollview);

      if (scrollView != null)
      {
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
   * Reads the player type, binds AudioService with a START intent unless a bind is already done or
   * pending, and registers each of the three receivers that is not registered. It then refreshes
   * the now-playing controls.
   */
  @Override
  protected void onStart()
  {
    super.onStart();
    ActivityTracker.onStart(this);
    MenuHelper.updateActionBar(getSupportActionBar(), themeColor);

    playerType = PodcastPreferences.getPlayMode(this);

    if (!serviceBound)
    {
      if (!bindStarted)
      {
        // Set before binding so a second onStart does not bind again before the connection reports
        // back.
        bindStarted = true;
        Intent intent;

        intent = new Intent
        (
          "com.mivorio.dev315366.app339857.audio.action.START",
          null,
          this,
          AudioService.class
        );

        intent.putExtra
        (
          "com.mivorio.dev315366.app339857.extra.PLAYER_TYPE",
          3
        );

        bindService
        (
          intent,
          liveServiceConnection,
          Context.BIND_AUTO_CREATE
        );
      }
    }

    if (audioServiceReceiver == null)
    {
      IntentFilter filter;
      filter = new IntentFilter
        ("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED");

      filter.addAction
        ("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED");

      filter.addAction
        ("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED");

      filter.addAction
        ("com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED");

      filter.addAction
        ("com.mivorio.dev315366.app339857.broadcast.ERROR");

      // A filter rejects only intents that carry categories it lacks, so broadcasts sent without a
      // category still match.
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Radio57093$AudioServiceReceiver(this);

      if (audioServiceReceiver != null)
      {
        registerReceiver(audioServiceReceiver, filter);
      }
    }

    if (ringtoneReceiver == null)
    {
      IntentFilter filter;

      filter = new IntentFilter
        ("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET");

      filter.addAction
        ("com.mivorio.dev315366.app339857.SetRingtoneService.ERROR");

      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Radio57093$SetRingtoneReceiver(this);

      if (ringtoneReceiver != null)
      {
        registerReceiver(ringtoneReceiver, filter);
      }
    }

    if (playlistManagerReceiver == null)
    {
      IntentFilter filter;

      filter = new IntentFilter
        ("com.mivorio.dev315366.app339857.Radio57093.PlaylistManager.broadcast.PLAYLIST_LOADED");

      filter.addAction
        ("com.mivorio.dev315366.app339857.Radio57093.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

      filter.addAction
        ("com.mivorio.dev315366.app339857.Radio57093.PlaylistManager.broadcast.PLAYLIST_SAVED");

      filter.addAction
        ("com.mivorio.dev315366.app339857.Radio57093.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

      filter.addAction
        ("com.mivorio.dev315366.app339857.Radio57093.PlaylistManager.broadcast.ERROR");

      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Radio57093$PlaylistManagerReceiver(this);

      if (playlistManagerReceiver != null)
      {
        registerReceiver(playlistManagerReceiver, filter);
      }
    }

    // Runs after registration, so the controls match the service whenever the service reference is
    // already set.
    updateNowPlaying();
  }

  /**
   * Saves an expandable playlist unless the manager is already saving, cancels playlistTask, and
   * unbinds when a bind is done or pending. It then unregisters every receiver and drops the
   * cached views so they are looked up again after a restart.
   */
  @Override
  protected void onStop()
  {
    super.onStop();

    if (playlistExpandable)
    {
      if (!Radio57093_PlaylistManager.isSaving(this))
      {
        savePlaylist();
      }
    }

    if (playlistTask != null)
    {
      playlistTask.cancel(true);
      playlistTask = null;
    }

    // bindStarted covers a bind requested but not yet connected, so even that bind is undone.
    if (serviceBound || bindStarted)
    {
      unbindService(liveServiceConnection);
      serviceBound = false;
      bindStarted = false;
    }

    if (audioServiceReceiver != null)
    {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }

    if (ringtoneReceiver != null)
    {
      unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }

    if (playlistManagerReceiver != null)
    {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }

    // With the title view cleared, updateNowPlaying resets the title from the service on the next
    // start, and the Stopped case looks the seek bar up again.
    trackTitleView = null;
    seekBar = null;

    // Also clears refreshInProgress, so a progress request is not shown again when the menu is
    // next created.
    hideRefreshProgress();
    ActivityTracker.onStop(this);
  }

  boolean trackLoaded;
  /**
   * Cleared in onStop after unbinding; playTrack and onStart bind only while it is false.
   */
  boolean serviceBound = false;

  @Override
  protected void onUserLeaveHint()
  {
    AudioService currentService = audioService;
  }

  /**
   * Acts only when the service holds this playlist. While the service is active, it sets the title
   * if the title view is not cached, shows the position, and posts progressUpdater one second
   * later if playing; an inactive service gets 0:00. The buttons always follow isPlaying.
   */
  final void updateNowPlaying()
  {
    if (audioService != null)
    {
      if (isPlayingThisPlaylist())
      {
        if (audioService.isActive())
        {
          // A cached title view means the title is already shown, so it is not overwritten here.
          if (trackTitleView == null)
          {
            setTrackTitle(audioService.getNowPlayingText());
          }

          int position = audioService.getPosition();

          // A position of -1 is shown as 0:00.
          if (position != -1)
          {
            String time = TimeFormatter.format(position);
            setCurrentTime(time);
          }
          else
          {
            setCurrentTime("0:00");
          }

          if (audioService.isPlaying())
          {
            if (currentTimeView != null)
            {
              currentTimeView.postDelayed(progressUpdater, 1000L);
            }
          }
        }
        else
        {
          setCurrentTime("0:00");
        }

        updatePlayPauseButtons(audioService.isPlaying());
      }
    }
  }

  /**
   * Removes the progress action view and clears the pending flag, so a later menu creation does
   * not show the progress again.
   */
  final void hideRefreshProgress()
  {
    if (refreshMenuItem != null)
    {
      refreshMenuItem.setActionView(null);
    }

    refreshInProgress = false;
  }

  /**
   * Makes this activity's playlist the manager's current playlist before asking for a save,
   * because the save intent carries only the file name.
   */
  final void savePlaylist()
  {
    Intent intent = new Intent
    (
      "com.mivorio.dev315366.app339857.Radio57093.PlaylistManager.action.SAVE",
      null,
      this,
      Radio57093_PlaylistManager.class
    );

    intent.putExtra
    (
      "com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME",
      "Radio57093_playlist.json"
    );

    Radio57093_PlaylistManager.setCurrentPlaylist(playlist);

    startService(intent);
  }

  /**
   * Stores the first visible row and its top offset for refreshList to restore; for example, row
   * 12 scrolled 30 pixels up saves listIndex 12 and listTop -30. The player state and current
   * index are saved only when a playlist exists, and an empty list saves top 0.
   */
  private void savePlaybackPreferences()
  {
    int index = getListView().getFirstVisiblePosition();
    View v = getListView().getChildAt(0);
    int top = (v == null) ? 0 : v.getTop();

    SharedPreferences settings = getPreferences(MODE_PRIVATE);

    if (settings != null)
    {
      SharedPreferences.Editor editor = settings.edit();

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
   * With the refresh item present, the progress view shows at once and nothing stays pending;
   * without it, refreshInProgress keeps the request for onCreateOptionsMenu.
   */
  final void showRefreshProgress()
  {
    if (refreshMenuItem != null)
    {
      refreshMenuItem.setActionView(com.mivorio.dev315366.app339857.R.layout.actionbar_indeterminate_progress);
      refreshInProgress = false;
    }
    else
    {
      refreshInProgress = true;
    }
  }

}
