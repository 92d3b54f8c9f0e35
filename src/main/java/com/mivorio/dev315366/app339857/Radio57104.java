/*
 * Shows a radio playlist as a list and drives playback through a bound AudioService: row clicks
 * and the control buttons send play, pause, stop, previous and next intents, and long-press
 * context actions cover track info, sharing, ringtones and cache downloads or deletes. onCreate
 * either builds the playlist at once from resource arrays or, for an expandable playlist, asks
 * Radio57104_PlaylistManager to load or expand it; PlaylistManagerReceiver then installs the
 * result, syncs it into the service and refreshes the adapter. onStart binds the service and
 * registers three receivers, and onStop saves the playlist, unbinds and unregisters them, so that
 * wiring exists only between those two calls. Service broadcasts update the title, elapsed time,
 * seek bar and play/pause buttons only while the service holds this activity's playlist.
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
 * onClick dispatches on the clicked view's id, so every control that registers this activity as
 * its listener shares one handler.
 */
public class Radio57104 extends SherlockListActivity implements View.OnClickListener {

	private TextView trackTitleView;
	TextView timeCurrentView;
	SeekBar seekBar;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	boolean bound = false;
	/**
	 * Null until a service connection is established, and cleared again in onDestroy; each use
	 * below checks it first.
	 */
	AudioService audioService = null;

	private PendingTask loadTask;
	/**
	 * The list this activity shows, built in onCreate or replaced when the playlist manager
	 * broadcasts a loaded or expanded list; it can be null until one of those happens.
	 */
	Playlist playlist;
	PendingTask pendingRequest;

	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Overwritten from PodcastPreferences on every onStart.
	 */
	private PlaybackSource playerType = PlaybackSource.STREAM;
	/**
	 * -1 marks the theme as not yet read; onCreate fills it in once.
	 */
	int themeId = -1;
    /**
     * Last text written to the title view, kept even when the view is missing so
     * onSaveInstanceState can store it and onCreate can show it again.
     */
    String statusText;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the track info dialog's scroll view, captured in onSaveInstanceState and
     * applied by a posted task when the dialog is prepared.
     */
    int trackInfoScrollY;
    /**
     * The running track info task, kept so onDestroy can cancel it.
     */
    TrackInfoTask infoTask;
    boolean showingTrackInfo;
    /**
     * Item whose track info is being fetched; it is saved under "GettingTrackInfo" so a recreated
     * activity can tell that a fetch was under way.
     */
    AudioItem pendingTrackItem;

	private View trackInfoView;
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * These values serve as context-menu group ids: onContextItemSelected switches on the group
	 * id, while the item id carries the list position.
	 */
	private static final int OPTIONS_MENU_ID_SET_RINGTONE = 1;
	private static final int OPTIONS_MENU_ID_SET_RINGTONE_NOTIFICATIONS = 2;
	private static final int OPTIONS_MENU_ID_SET_RINGTONE_ALARMS = 3;
	private static final int OPTIONS_MENU_ID_AUDIO_SHARE = 4;
	private static final int OPTIONS_MENU_ID_TRACK_INFO = 6;
	private static final int OPTIONS_MENU_ID_AUDIO_DOWNLOAD_AND_PLAY = 11;
	private static final int OPTIONS_MENU_ID_AUDIO_DOWNLOAD = 12;
	private static final int OPTIONS_MENU_ID_AUDIO_CANCEL_DOWNLOAD = 13;
	private static final int OPTIONS_MENU_ID_AUDIO_PLAY = 14;
	private static final int OPTIONS_MENU_ID_AUDIO_PLAY_FROM_TOP = 15;
	private static final int OPTIONS_MENU_ID_AUDIO_PAUSE = 16;
	private static final int OPTIONS_MENU_ID_AUDIO_STOP = 17;
	private static final int OPTIONS_MENU_ID_AUDIO_DELETE_AND_RESET = 18;
	private static final int OPTIONS_MENU_ID_AUDIO_DELETE = 19;
	/**
	 * Ringtone, notification and alarm entries are added to the context menu only when their flag
	 * is true; sharing is the one entry enabled from the start.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private static final int DIALOG_ID_PROGRESS = 0;
	private static final int DIALOG_ID_TRACK_INFO = 2;
	private static final int DIALOG_ID_GETTING_TRACK_INFO_PROGRESS = 3;
	/**
	 * While false, onCreateOptionsMenu removes the share item from the action bar.
	 */
	private boolean showShareAction = false;

	boolean timeHidden = false;

	/**
	 * Used by onPrepareDialog to post the fallback and error runnables, so they run after dialog
	 * preparation has returned.
	 */
	private final Handler handler = new Handler();
	/**
	 * serviceConnected and bindRequested together keep binding to one at a time: onStart binds
	 * only when both are false, and onStop unbinds when either is true.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;

	/**
	 * Blinks the elapsed-time view while playback is paused; startTimeBlink starts it and
	 * stopTimeBlink stops it.
	 */
	ProgressTicker progressTimer = new ProgressTicker(new IndicatorBlinkerAlt(this));
	/**
	 * Posted one second ahead from updateNowPlaying while the service is playing, to advance the
	 * elapsed time.
	 */
	Runnable progressUpdater = new ProgressUpdaterAlt(this);

	// Members the helpers call; the same jobs as the bridges in Radio57096 and Radio57101.
	static String formatTime(int position) { return TimeFormatter.format(position); }
	static boolean refreshPlaybackView() { return true; }
	static boolean autoResume() { return false; }
	static void startTimeBlink(Radio57104 radio) { radio.startTimeBlink(); }
	/**
	 * Goes through playTrack, so nothing is sent unless a service is bound and the adapter has an
	 * item at position 0.
	 */
	static void playFirstTrack(Radio57104 radio) { radio.playTrack(0); }
	static void clearPendingRefresh(Radio57104 radio) { radio.pendingListRefresh = false; }
	static void clearPendingTask(Radio57104 radio) { radio.pendingRequest = null; }
	static void clearPendingTrack(Radio57104 radio) { radio.pendingTrackItem = null; }
	static void clearTrackInfoTask(Radio57104 radio) { radio.infoTask = null; }
	static void resetTrackInfoScroll(Radio57104 radio) { radio.trackInfoScrollY = 0; }

	/**
	 * Rotation of the default display at creation time, or -1 when no display was returned.
	 */
	private int displayRotationValue = -1;
	private boolean retainingInstance;
	/**
	 * When true, refreshList starts track 0 once the playlist and service are both present, then
	 * clears the flag.
	 */
	boolean pendingListRefresh;

	private MenuItem refreshItem;
	/**
	 * Records a spinner request made while the refresh menu item did not exist yet;
	 * onCreateOptionsMenu starts the spinner once the item is found.
	 */
	private boolean refreshSpinning;

	/**
	 * Added to adapter positions to turn them into playlist indexes, in the click, context-menu
	 * and context-item handlers.
	 */
	private int listOffset;
	private boolean playlistExpandable;
	private boolean needRefreshAction;
	/**
	 * List view state from the saved bundle, applied once in onResume and then dropped.
	 */
	private Parcelable listState;

	private static boolean sEnabled = true;

	/**
	 * Radio items are inflated before the default items, so they come first in the menu. The share
	 * item is kept and configured only when showShareAction is set, and the refresh item only when
	 * needRefreshAction is set; a spin requested before the menu existed is started here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(com.mivorio.dev315366.app339857.R.menu.radio_list_options_menu, menu);

		if (showShareAction) {
			MenuItem item = menu.findItem(com.mivorio.dev315366.app339857.R.id.share);
			if (item != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
				// Gives the share provider its own history file, so its recently used targets are
				// remembered separately.
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(buildShareIntent());
			}
		}
		else {
			menu.removeItem(com.mivorio.dev315366.app339857.R.id.share);
		}
		// Default items go after the radio items
		inflater.inflate(com.mivorio.dev315366.app339857.R.menu.default_options_menu, menu);
		
		// needRefreshAction is set only for expandable playlists, which are the only ones a
		// refresh can re-expand.
		if (needRefreshAction) {
			refreshItem = menu.findItem(com.mivorio.dev315366.app339857.R.id.refresh);
			if (refreshSpinning)
				showRefreshProgress();
		}
		else {
			refreshItem = null;
			menu.removeItem(com.mivorio.dev315366.app339857.R.id.refresh);
		}
		

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Items marked consumed here end the chain; every other item is offered to MenuHelper and then
	 * to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;

		switch (item.getItemId()) {

		case com.mivorio.dev315366.app339857.R.id.stop:
			if (audioService != null)
				startService(new Intent(audioService.getStopAction(), null, Radio57104.this, audioService.getClass()));
			consumed = true;
			break;

		case com.mivorio.dev315366.app339857.R.id.refresh:
			// The scroll position is stored before the list is replaced, so refreshList can
			// restore it from preferences when the expanded playlist arrives.
			savePlaylistState();
			expandPlaylist();
			consumed = true;
			break;

		case com.mivorio.dev315366.app339857.R.id.share:
			startActivity(buildShareIntent());
			consumed = true;
			break;

		// The shuffle cases leave consumed false, so after changing the mode the item still passes
		// on to MenuHelper and the superclass.
		case com.mivorio.dev315366.app339857.R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;

		case com.mivorio.dev315366.app339857.R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;

		// The repeat items count as handled only when a playlist exists; otherwise they fall
		// through to MenuHelper.
		case com.mivorio.dev315366.app339857.R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				consumed = true;
			}
			break;

		case com.mivorio.dev315366.app339857.R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				consumed = true;
			}
			break;

		case com.mivorio.dev315366.app339857.R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				consumed = true;
			}
			break;

		// This screen has no jump-to-track action, so the item shows the same toast every time.
		case com.mivorio.dev315366.app339857.R.id.goto_current_track:
			Toast.makeText(Radio57104.this, com.mivorio.dev315366.app339857.R.string.no_current_track, Toast.LENGTH_LONG).show();
			consumed = true;
			break;

		default:
			break;
		}

		// handle options menu for other modules
		return (consumed || MenuHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item));
	}

	/**
	 * Steps run in a fixed order: content view, controls stub, buttons, theme and action bar,
	 * context menu, saved state, background, playlist, volume stream, tracker hooks. The playlist
	 * step either starts an asynchronous load or expansion through the playlist manager, or builds
	 * the list synchronously and fills the adapter at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(com.mivorio.dev315366.app339857.R.layout.audio_list);

		// The radio control bar is inflated into the stub; a null result hides the stub so no
		// empty space remains.
		ViewStub stub = (ViewStub) findViewById(com.mivorio.dev315366.app339857.R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(com.mivorio.dev315366.app339857.R.layout.radio_controls);
			// -1 is ViewStub's "no id" value, so the inflated root keeps the id from its own
			// layout.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// parseColor throws IllegalArgumentException on a malformed color string,
						// and that case is swallowed so the title keeps its layout color.
						trackTitle.setTextColor(Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {	
					}  
				}
			}
		}
		
		// The buttons are looked up only after the stub has been inflated, so views from the
		// controls layout can be found; each null check lets a layout work without that button.
		if (playButton == null)
			playButton = (ImageButton) findViewById(com.mivorio.dev315366.app339857.R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(com.mivorio.dev315366.app339857.R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);

		if (stopButton == null)
			stopButton = (ImageButton) findViewById(com.mivorio.dev315366.app339857.R.id.stop);
		if (stopButton != null) stopButton.setOnClickListener(this);

		if (themeId == -1) themeId = MenuHelper.getThemeId((Context) this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, themeHelper.get(this, "list"));
			MenuHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// A long press on a row then opens onCreateContextMenu with that row's position.
		registerForContextMenu(listView);

		boolean restoringTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// True when a fetch was pending or the info dialog was open; the playlist load below
			// then asks for a stored playlist of any age.
			restoringTrackInfo = pendingTrackItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
        	// The saved status text is written straight back into the title view.
        	if (statusText != null)
        		setTrackTitle(statusText);
			// Restores a spinner that was running before recreation; with no menu yet,
			// showRefreshProgress only records the request.
			refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, this.getResources(), R.drawable.radio57104_background_image);
		}
		View view = (View) findViewById(R.id.background_frosting);
		if (view != null) {
			// ARGB color: alpha 0x7F is about half opacity over the gray 0x333333, which dims the
			// background image behind the list.
			view.setBackgroundColor(0x7F333333);
		}

		pendingListRefresh = false;

		// While the manager is still loading, no second load is started; the result arrives
		// through PlaylistManagerReceiver, and only a new instance has to work out expandability
		// here.
		if (Radio57104_PlaylistManager.isLoading(this)) {
			if (savedInstanceState == null) {	// new activity instance
				playlistExpandable = Playlist.isExpandable(this, com.mivorio.dev315366.app339857.R.array.Radio57104_track_types, com.mivorio.dev315366.app339857.R.array.Radio57104_track_files);
				if (playlistExpandable)
					needRefreshAction = true;
			}
			// A recreated activity shows the spinner again if an expansion is still running.
			if (Radio57104_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}
		else {
			playlistExpandable = Playlist.isExpandable(this, com.mivorio.dev315366.app339857.R.array.Radio57104_track_types, com.mivorio.dev315366.app339857.R.array.Radio57104_track_files);
			
			if (playlistExpandable) {
				needRefreshAction = true;
				// a stored playlist of any age is accepted while track info is being restored
				long optimalAge = (showingTrackInfo || restoringTrackInfo) ? 0 : (24 * 60 * 60 * 1000);
				loadPlaylist(optimalAge);
			}
			else {
				// A non-expandable playlist is built synchronously from the four resource arrays,
				// and the list is filled at once without any broadcast.
				playlist = new PlaylistBuilder(this).setPath("Radio57104/radio_playlist_339857_315366_57104").setTracks(this, com.mivorio.dev315366.app339857.R.array.Radio57104_track_files, com.mivorio.dev315366.app339857.R.array.Radio57104_track_titles, com.mivorio.dev315366.app339857.R.array.Radio57104_track_descriptions, com.mivorio.dev315366.app339857.R.array.Radio57104_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				refreshList(listView);
			}
		}

		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		ActivityHook.attach(this);

		// Records the current rotation so it can be compared after a configuration change.
		Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			displayRotationValue = display.getRotation();
	}


    /**
     * Each added item uses the row's adapter position as its item id and an action constant as its
     * group id, which is how onContextItemSelected recovers both. The header uses the track title,
     * or a generic title when the item is null; with no playlist or an invalid index the menu
     * stays empty.
     */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
		super.onCreateContextMenu(menu, view, contextMenuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;

		// With listOffset 0, row 3 maps to playlist index 3.
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(OPTIONS_MENU_ID_TRACK_INFO, info.position, 0, com.mivorio.dev315366.app339857.R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(com.mivorio.dev315366.app339857.R.string.audio_context_menu_title);
			// A ringtone entry is offered only on devices that report a phone type.
			if (ringtoneEnabled && hasTelephony())
				menu.add(OPTIONS_MENU_ID_SET_RINGTONE, info.position, 0, com.mivorio.dev315366.app339857.R.string.audio_context_menu_ringtone);
			if (notificationSoundEnabled)
				menu.add(OPTIONS_MENU_ID_SET_RINGTONE_NOTIFICATIONS, info.position, 0, com.mivorio.dev315366.app339857.R.string.audio_context_menu_notification_sound);
			if (alarmSoundEnabled)
				menu.add(OPTIONS_MENU_ID_SET_RINGTONE_ALARMS, info.position, 0, com.mivorio.dev315366.app339857.R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(OPTIONS_MENU_ID_AUDIO_SHARE, info.position, 0, com.mivorio.dev315366.app339857.R.string.audio_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem contextItem) {
		boolean retVal;

		int id = contextItem.getItemId();
		// An item id of -1 carries no list position, so it goes to the superclass.
		if (id != -1) {
			retVal = true;
			// Reverses onCreateContextMenu, which stored the adapter position as the item id.
			int position = id + listOffset;
			switch (contextItem.getGroupId()) {
			case OPTIONS_MENU_ID_SET_RINGTONE:
				// Each flag is checked again before acting on the chosen entry.
				if (ringtoneEnabled)
					setItemAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				break;
			case OPTIONS_MENU_ID_SET_RINGTONE_NOTIFICATIONS:
				if (notificationSoundEnabled)
					setItemAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case OPTIONS_MENU_ID_SET_RINGTONE_ALARMS:
				if (alarmSoundEnabled)
					setItemAsRingtone(position, RingtoneManager.TYPE_ALARM);
				break;
			case OPTIONS_MENU_ID_AUDIO_SHARE:
				if (shareEnabled) {
					Intent intent;
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null) {
							String title = buildNowPlayingText(item);
							// buildNowPlayingText returns "" when the item has neither a title nor
							// a URI; the share text then falls back to "listening to" plus the app
							// title from MenuHelper.
							if (title.length() == 0)
								title = getString(com.mivorio.dev315366.app339857.R.string.listening_to, MenuHelper.getTitle(this, themeId));
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, title);
						}
						else {
							Toast.makeText(Radio57104.this, com.mivorio.dev315366.app339857.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							intent = null;
						}
					}
					else {
						Toast.makeText(Radio57104.this, com.mivorio.dev315366.app339857.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						intent = null;
					}
					if (intent!= null)
						startActivity(intent);
				}
				break;
			case OPTIONS_MENU_ID_TRACK_INFO:
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null) {
						item.getSource().isLiveStream();
						// Stored before showDialog, because onPrepareDialog reads pendingTrackItem
						// to decide which fetch task to start.
						pendingTrackItem = item;
						showDialog(DIALOG_ID_GETTING_TRACK_INFO_PROGRESS);
					}
				}
				break;
			case OPTIONS_MENU_ID_AUDIO_PLAY:
				playTrack(position);
				break;
			case OPTIONS_MENU_ID_AUDIO_PLAY_FROM_TOP:
				playTrack(position);
				break;
			case OPTIONS_MENU_ID_AUDIO_PAUSE:
				// Pause acts only when the service holds this playlist and the chosen row is its
				// current track; auto-resume is switched off first so the pause lasts.
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.syncPlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getPauseAction(), null, Radio57104.this, audioService.getClass()));
				}
				break;
			case OPTIONS_MENU_ID_AUDIO_STOP:
				// Stop has the same conditions as pause, so a row other than the current one
				// leaves playback alone.
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.syncPlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getStopAction(), null, Radio57104.this, audioService.getClass()));
				}
				break;
			case OPTIONS_MENU_ID_AUDIO_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					// Only downloadable, non-live items are fetched; a bound cache service is
					// called directly, otherwise the DOWNLOAD intent starts the service with
					// AUTOPLAY set to true.
					if (item != null && item.isDownloadable() && !item.getSource().isLiveStream()) {
						if (audioCacheService != null)
							audioCacheService.download(item.getUri(), false, true);
						else {
							Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", item.getUri());
							intent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case OPTIONS_MENU_ID_AUDIO_DOWNLOAD:
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					// Same path as download-and-play, but with autoplay set to false in both the
					// direct call and the intent.
					if (item != null && item.isDownloadable() && !item.getSource().isLiveStream()) {
						if (audioCacheService != null)
							audioCacheService.download(item.getUri(), false, false);
						else {
							Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", item.getUri());
							intent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case OPTIONS_MENU_ID_AUDIO_CANCEL_DOWNLOAD:
				// Cancelling needs the bound cache service, because no intent fallback exists for
				// it.
				if (playlist != null && audioCacheService != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null) {
						audioCacheService.cancelDownload(item.getUri());
					}
				}
				break;
			case OPTIONS_MENU_ID_AUDIO_DELETE_AND_RESET:
				if (audioService != null && playlist != null) {
					boolean removed;
					// In the current-track case the player is released even when no cache service
					// is bound, and the row still counts as changed.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						// the file is in use, so release the player before removing it
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						audioService.releasePlayer();
						if (audioCacheService != null)
							audioCacheService.setProgress(playlist.getUriAt(position), 0);
						removed = true;
					}
					else if (audioCacheService != null) {
						// For any other track the cached progress is reset to 0 only through a
						// bound cache service; without one nothing changes and the list is not
						// redrawn.
						audioCacheService.setProgress(playlist.getUriAt(position), 0);
						removed = true;
					}
					else
						removed = false;
					// The adapter is redrawn so the row shows its reset state.
					if (removed) {
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null)
							listAdapter.notifyDataSetChanged();
					}
				}
				break;
			case OPTIONS_MENU_ID_AUDIO_DELETE:
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null) {
						// Deletion goes through the bound cache service when there is one,
						// otherwise through a DELETE intent carrying the item's URI.
						if (audioCacheService != null)
							audioCacheService.deleteCachedFile(item.getUri());
						else {
							Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", item.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				retVal = super.onContextItemSelected(contextItem);
				break;
			}

		}
		else {
			retVal = super.onContextItemSelected(contextItem);
		}

		return retVal;
	}


    /**
     * Builds "title (artist, album, year)" with each missing part left out. For example, title
     * "Song", artist "A", no album and year "1999" gives "Song (A, 1999)". A missing title is
     * replaced by the URI with no parenthetical, and an item with neither gives "". A non-empty
     * result is wrapped in the listening_to string; an empty one is returned as "".
     */
    private String buildNowPlayingText(AudioItem item) {
		String title;
		if (item != null) {
			title = item.getTitle();
			if (title == null || title.length() == 0) {
				String trackTitle = item.getUri();
				// The URI stands in for the title only when it is non-empty; otherwise the result
				// is "".
				title = (trackTitle != null && trackTitle.length() > 0) ? item.getUri() : ""; 
			}
			else {
				String artistName = item.getArtist();
				String albumName = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artistName != null && artistName.length() > 0;
				boolean hasAlbum = albumName != null && albumName.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					title += " (";
					if (hasArtist) {
						title += artistName;
						if (hasAlbum) {
							title += ", " + albumName;
							if (hasYear) 
								title += ", " + year;
						}
						else if (hasYear)
							title += ", " + year;
					}
					else if (hasAlbum) {
						title += albumName;
						if (hasYear) 
							title += ", " + year;
					}
					else if (hasYear)
						title += year;
					title += ")";
				}
				// Items that show their URI get it appended after a space, even when no
				// parenthetical was added.
				if (item.showsUri()) {
					if (title.length() > 0)
						title += " ";
					title += item.getUri();
				}
			}
		}
		else {
			title = "";
		}

		return title.length() == 0 ? "" : getString(R.string.listening_to, title);
	}
	
	/**
	 * A ringtone request needs mounted external storage, a playlist, a valid index, a non-live
	 * item, and phone hardware when the type is TYPE_RINGTONE; each failing check shows its own
	 * toast. Otherwise the item, its folder and the type go to SetRingtoneService.
	 */
	private void setItemAsRingtone(int position, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						// The type name is placed in the message, so the toast says which sound
						// could not be set.
						String typeName = ringtoneTypeName(type);
						String message = getString(com.mivorio.dev315366.app339857.R.string.unable_to_set_live_stream, typeName);
						Toast.makeText(Radio57104.this, message, Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(Radio57104.this, com.mivorio.dev315366.app339857.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(Radio57104.this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else {
					Toast.makeText(Radio57104.this, com.mivorio.dev315366.app339857.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(Radio57104.this, com.mivorio.dev315366.app339857.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			String typeName = ringtoneTypeName(type);
			String message = getString(com.mivorio.dev315366.app339857.R.string.unable_to_set_no_external_storage, typeName);
			Toast.makeText(Radio57104.this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps the three RingtoneManager types to display strings; any other value throws, and
	 * setItemAsRingtone is called only with those three.
	 */
	private String ringtoneTypeName(int type) {
		String name;
		switch (type) {
		case RingtoneManager.TYPE_ALARM: 
			name = getString(com.mivorio.dev315366.app339857.R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION: 
			name = getString(com.mivorio.dev315366.app339857.R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE: 
			name = getString(com.mivorio.dev315366.app339857.R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return name;
	}

	/**
	 * Runs each time one of these dialogs is shown. For the info dialog it fills the rows from the
	 * trackInfo fields; for the progress dialog it starts the fetch that matches the item: an
	 * ArtTask for live streams, a MetadataTask on an asset file descriptor for bundled assets, and
	 * a FileTrackInfoTask for everything else.
	 */
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_ID_TRACK_INFO) {
			// trackInfoView exists only after onCreateDialog has built this dialog once.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleView.setText(trackInfoTitle);
					else
						titleView.setText(getString(R.string.track_has_no_title));
				}
				showTrackInfoRow(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
				showTrackInfoRow(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
				showTrackInfoRow(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
				showTrackInfoRow(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
				TextView descriptionView = showTrackInfoRow(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription);
				// Scroll restore is posted only when a description row is visible, so it runs
				// after the dialog has been laid out.
				if (descriptionView != null) {
					ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
					if (scrollView != null)
						scrollView.post(new ScrollToPositionTaskAlt(this, scrollView));
				}
			}
		}
		else if (id == DIALOG_ID_GETTING_TRACK_INFO_PROGRESS) {
			AudioItem item = pendingTrackItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					pendingTrackItem = item;
					StreamInfoCallback3 callback = new StreamInfoCallback3(this, item);
					ArtTask task = new ArtTask(callback);
					// Kept in infoTask so onDestroy can cancel it.
					infoTask = task;
					task.execute(item.getUri());
				}
				else {
					pendingTrackItem = item;
					TrackInfoCallbackAlt callback = new TrackInfoCallbackAlt(this, item);
					if (item.isAsset()) {
						MetadataTask task = new MetadataTask(callback);
						infoTask = task;
						try {
							String itemPath = item.getUri();
							// A folder prefix turns an asset URI "a.mp3" in folder "audio" into
							// "audio/a.mp3"; a null or empty folder leaves the URI unchanged.
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder))
								itemPath = folder + "/" + itemPath;
							AssetFileDescriptor fileDescriptor = getAssets().openFd(itemPath);
							task.execute(fileDescriptor);
						} catch (IOException e) {
							e.printStackTrace();
							// When the asset cannot be opened, the task and pending item are
							// cleared and the fallback runs later through the handler.
							infoTask = null;
							pendingTrackItem = null;
							if (handler != null)
								handler.post(new TrackInfoFallbackAlt(this, item));
						}
					}
					else {
						FileTrackInfoTask task = new FileTrackInfoTask(callback);
						infoTask = task;
						task.execute(item.getUri());
					}

				}
			}
			else if (handler != null)
				handler.post(new TrackInfoErrorToastAlt(this));
		}
	}

	// Shows or hides one row of the track info dialog; returns the text view when it is shown.
	private TextView showTrackInfoRow(int headingId, int lineId, int textId, String value) {
		// Heading, divider line and text change visibility together; a null or empty value hides
		// all three and returns null, which tells onPrepareDialog to skip restoring the scroll.
		View heading = trackInfoView.findViewById(headingId);
		View line = trackInfoView.findViewById(lineId);
		TextView text = (TextView) trackInfoView.findViewById(textId);
		if (value != null && value.length() > 0) {
			if (heading != null)
				heading.setVisibility(View.VISIBLE);
			if (line != null)
				line.setVisibility(View.VISIBLE);
			if (text != null) {
				text.setText(value);
				text.setVisibility(View.VISIBLE);
			}
			return text;
		}
		if (heading != null)
			heading.setVisibility(View.GONE);
		if (line != null)
			line.setVisibility(View.GONE);
		if (text != null)
			text.setVisibility(View.GONE);
		return null;
	}

    /**
     * Builds each dialog the first time its id is shown; onPrepareDialog fills in the content on
     * every showing. The info dialog's content view is kept in trackInfoView for lookups in
     * onPrepareDialog and onSaveInstanceState.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	switch (id) {
    	case DIALOG_ID_PROGRESS:
    		dialog = DialogFactory.create(this);
    		break;
		case DIALOG_ID_GETTING_TRACK_INFO_PROGRESS:
	    	ProgressDialog progressDialog = new ProgressDialog(this);
	    	dialog = progressDialog;
    		progressDialog.setMessage(getString(com.mivorio.dev315366.app339857.R.string.getting_track_info));
        	progressDialog.setIndeterminate(true);
        	progressDialog.setOnCancelListener(new RadioTaskCancelListenerAlt(this));
    		break;
    	case DIALOG_ID_TRACK_INFO:
    		LayoutInflater factory = LayoutInflater.from(this);
    		trackInfoView = factory.inflate(com.mivorio.dev315366.app339857.R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this) 
			.setTitle(com.mivorio.dev315366.app339857.R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new RadioClickDismissListenerAlt(this))
			.setOnCancelListener(new RadioDismissListenerAlt(this))
			.create();
    		break;

    	default:
    		dialog = super.onCreateDialog(id);
    		break;
    	}

    	return dialog;
    }

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Converts the row position to a playlist index; a negative result is ignored and only the
		// superclass handler runs.
		int nIndex = listOffset + position;
		if (nIndex >= 0)
			playTrack(nIndex);
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Sets the playlist's current index, then, when a service is bound and the adapter has an item
	 * at that index, hands the playlist to the service and sends a play intent carrying
	 * TRACK_INDEX. Without a bound service, only the index changes.
	 */
	private void playTrack(int index) {

		if (playlist != null)
			playlist.setCurrentIndex(index);
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();

			// Auto-resume is switched off so the explicit play request takes effect.
			audioService.setAutoResume(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, Radio57104.this, audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", index);
			startService(intent);

			// Clearing the cached view makes updateNowPlaying write the now-playing text, since it
			// sets the title only while this field is null.
			trackTitleView = null;
			// Before the connection arrives, the play intent is also used to bind, and
			// bindRequested keeps onStart from binding a second time.
			if (!serviceConnected) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * True only when a cache service is bound, the URI is non-empty, and a file exists at the
	 * cache service's path for it.
	 */
	private boolean isCachedFile(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getPath(uri)).exists();
	}
    
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set while a configuration change is retaining state; onPause clears it again.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The list state from onRestoreInstanceState is applied once and dropped, so a later
		// resume does not jump back to it.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		
		// The scroll position and player state are written to preferences on every pause, so
		// refreshList can restore them after a reload.
		savePlaylistState();

		retainingInstance = false;
	}

	private void savePlaylistState() {
		// The first visible row plus its pixel offset pin the scroll: index 5 with top -12 means
		// row 5 is scrolled 12 px above the top edge, and refreshList replays that through
		// setSelectionFromTop.
		int index = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int top = topView == null ? 0 : (topView.getTop());		
		SharedPreferences customPrefs = getPreferences(Context.MODE_PRIVATE);
		if (customPrefs != null) {
			SharedPreferences.Editor editor = customPrefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// The player state and current track are stored only when a playlist exists;
				// commit writes synchronously before returning.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name()); 
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}		
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);

		// Also stored in the field, so the same state can be applied in onResume if this instance
		// is resumed again.
		listState = getListView().onSaveInstanceState(); 
		bundle.putParcelable("listState", listState);
		if (pendingTrackItem != null)
			bundle.putParcelable("GettingTrackInfo", pendingTrackItem);
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is read only while it is showing; otherwise the previous
		// trackInfoScrollY is kept and not written to the bundle.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = (View) trackInfoView.findViewById(R.id.scrollview);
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
		bundle.putBoolean("StartProgressWhenActionReady", refreshSpinning);
		bundle.putBoolean("NeedRefreshAction", needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		bundle.putString("StatusText", statusText);
	}
    
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Android calls this after onStart and before onResume, so the list state read here is
		// applied in onResume.
		super.onRestoreInstanceState(savedInstanceState);
		
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * Registers tracker, theme and player type, binds to AudioService when no bind is outstanding,
	 * and registers the three receivers; each receiver field is null here because onStop
	 * unregisters and clears it.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		MenuHelper.updateActionBar(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayMode(this);

		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev315366.app339857.audio.action.START", null, Radio57104.this, AudioService.class);
			// The START intent carries the same PLAYER_TYPE extra of 3 that onClick sends with
			// play.
			intent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED");
	        filter.addAction("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED");
	        filter.addAction("com.mivorio.dev315366.app339857.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
	        	registerReceiver(audioServiceReceiver, filter);
	        }
		}

		if (setRingtoneReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("com.mivorio.dev315366.app339857.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        setRingtoneReceiver = new SetRingtoneReceiver(this);
	        if (setRingtoneReceiver != null) 
	        	registerReceiver(setRingtoneReceiver, filter);
		}

		if (playlistManagerReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339857.Radio57104.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("com.mivorio.dev315366.app339857.Radio57104.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("com.mivorio.dev315366.app339857.Radio57104.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("com.mivorio.dev315366.app339857.Radio57104.PlaylistManager.broadcast.PLAYLIST_EXPANDED");    
	        filter.addAction("com.mivorio.dev315366.app339857.Radio57104.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null) 
	        	registerReceiver(playlistManagerReceiver, filter);
		}

       	// Brings the now-playing views up to date; nothing changes until a service is set and
       	// holds this playlist.
       	updateNowPlaying();
	}

	@Override
	public void onClick(View v) {
		if (v == null) return;

		int id = v.getId();

		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
	            Intent intent = new Intent(audioService.getPlayAction(), null, Radio57104.this, audioService.getClass());
				// Plays the playlist's current track, or index 0 when there is no playlist.
				int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
				intent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", trackIndex);
    			intent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 3);
				startService(intent);
			}
		}
		else if (id == R.id.pause) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getPauseAction(), null, Radio57104.this, audioService.getClass());
				startService(intent);
			}
		}
		else if (id == R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, Radio57104.this, audioService.getClass());
				startService(intent);
			}
		}
		else if (id == R.id.prev) {
			// When the service holds this playlist it moves the track itself; otherwise only the
			// local playlist index moves and the rows are redrawn to show it.
			if (isPlayingPlaylist()) {
				Intent intent = new Intent(audioService.getPreviousAction(), null, Radio57104.this, audioService.getClass());
				startService(intent);
			}
			else if (playlist != null) {
				playlist.previous();
				BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
			}
			else
				Toast.makeText(Radio57104.this, com.mivorio.dev315366.app339857.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else if (id == R.id.next) {
			if (isPlayingPlaylist()) {
				Intent intent = new Intent(audioService.getNextAction(), null, Radio57104.this, audioService.getClass());
				startService(intent);
			}
			else if (playlist != null) {
				playlist.moveToNext(AdvanceReason.MANUAL);
				BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
			}
			else
				Toast.makeText(Radio57104.this, com.mivorio.dev315366.app339857.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else if (id == R.id.indicator_shuffle_box) {
			// Toggles between the two modes, using the mode from getPlaylistMode.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
				setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
			else
				setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
		}
		else if (id == R.id.indicator_repeat_box) {
			SharedPreferences repeatPrefs = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE);
			// Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, starting from the stored mode; a missing
			// preference counts as OFF, and valueOf throws if the stored name is not a RepeatMode
			// constant.
			RepeatMode playerMode = RepeatMode.valueOf(repeatPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
			switch (playerMode) {
			case OFF:
				setRepeatMode(RepeatMode.ONE_TRACK, getString(com.mivorio.dev315366.app339857.R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				setRepeatMode(RepeatMode.ALL_TRACKS, getString(com.mivorio.dev315366.app339857.R.string.repeating_all_songs));
				break;
			case ALL_TRACKS:
				setRepeatMode(RepeatMode.OFF, getString(com.mivorio.dev315366.app339857.R.string.repeat_is_off));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Applies the mode to the service and to the playlist, then stores it under REPEAT_MODE, where
	 * onClick and PlaylistManagerReceiver read it back.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);

		SharedPreferences customPrefs = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE);
		if (customPrefs != null) {
			SharedPreferences.Editor editor = customPrefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private Toast statusToast = null;
	/**
	 * One Toast is reused, so quick repeated taps replace its text instead of queueing several
	 * toasts.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (statusToast == null)
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * Both the activity's playlist and the service's playlist are updated, because they can be
	 * different objects; the mode is stored under PLAYLIST_MODE, which getPlaylistMode reads
	 * first.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null)
			playlist.setPlaylistMode(mode);
		Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (audioPlaylist != null)
			audioPlaylist.setPlaylistMode(mode);

		SharedPreferences customPrefs = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE);
		if (customPrefs != null) {
			SharedPreferences.Editor editor = customPrefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved on stop unless the manager is already saving it.
		if (playlistExpandable && !Radio57104_PlaylistManager.isSaving(this))
			savePlaylist();

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// A binding still waiting for its connection is unbound too. Resetting bindRequested lets
		// the next onStart bind again.
		if (serviceConnected || bindRequested) {
			unbindService(audioConnection);
			serviceConnected = false;
			bindRequested = false;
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

		// These cached views are dropped, so setTrackTitle and resetProgress look them up again
		// after the next start.
		trackTitleView = null;
		seekBar = null;
        
        // The spinner is hidden and its deferred flag cleared, so a recreated menu does not
        // restart it.
        hideRefreshProgress();
		
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// On restart, an expandable playlist is reloaded according to the manager's stored status:
		// EXPANDED expands again, SAVED loads a copy at most one day old, and any other status
		// leaves the current list as it is.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus listStatus = Radio57104_PlaylistManager.readStoredStatus(this);
			if (listStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (listStatus == PlaylistStatus.SAVED) {
				long optimalAge = 24 * 60 * 60 * 1000; 		
				loadPlaylist(optimalAge);
			}
		}
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		// A track info task still running is cancelled, so its callback does not reach a destroyed
		// activity.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}

		pendingTrackItem = null;
		audioService = null;

    	if (backgroundImage != null) {
    		// Both drawables are released so the background bitmap is not held after destruction.
    		backgroundImage.setImageDrawable(null);
    		backgroundImage.setBackgroundDrawable(null);
    		backgroundImage = null;
    	}
	}
	
	/**
	 * Registers an empty playlist with the manager as its current list, then sends the four
	 * resource array ids and the file name with SAVE_AFTER_EXPANDING set. The spinner runs until
	 * PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives. If the builder returns null, a toast
	 * is shown and the list is refreshed with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57104.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio57104_PlaylistManager.class);
		Playlist expPlaylist = new PlaylistBuilder(this).setPath("Radio57104/radio_playlist_339857_315366_57104").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build(); 		
		if (expPlaylist != null) {
			Radio57104_PlaylistManager.setCurrentPlaylist(expPlaylist);
			intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILES_RES_ID", com.mivorio.dev315366.app339857.R.array.Radio57104_track_files);
			intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TITLES_RES_ID", com.mivorio.dev315366.app339857.R.array.Radio57104_track_titles);
			intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.mivorio.dev315366.app339857.R.array.Radio57104_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.mivorio.dev315366.app339857.R.array.Radio57104_track_types);
			intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57104_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(Radio57104.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}


	/**
	 * The manager answers with PLAYLIST_LOADED, which installs the stored list, or
	 * PLAYLIST_NOT_LOADED, which makes the receiver expand the playlist from resources; a max age
	 * of 0 is passed through unchanged.
	 */
	private void loadPlaylist(long optimalAge) {
		Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57104.PlaylistManager.action.LOAD", null, this, Radio57104_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57104_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.MAX_AGE_MILLISECS", optimalAge);
		startService(intent);
	}

	/**
	 * Order of precedence: the stored preference, then the activity's playlist, then the service,
	 * then SEQUENTIAL. valueOf throws if the stored name is not a PlaylistMode constant.
	 */
	final PlaylistMode getPlaylistMode() {
		String savedMode = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}

		return mode;
	}

	final boolean isPlayingPlaylist() {
		// True when the service holds this same playlist, whether or not it is currently playing.
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}


    private boolean hasTelephony() {
    	boolean hasTelephony;
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            int phoneType = tm.getPhoneType();
            // PHONE_TYPE_NONE marks a device without phone hardware; when no TelephonyManager is
            // returned, the device is treated as having one.
            hasTelephony = (phoneType != TelephonyManager.PHONE_TYPE_NONE);
        }
        else hasTelephony = true;

        return hasTelephony;
    }

	private Intent buildShareIntent() {
		String title = "";
	    // An active service supplies the text: its now-playing text, unless that equals the
	    // no_track string, plus the current item's URI when the item shows it. Otherwise the
	    // playlist's current item is used, and as a last resort the app title.
	    if (audioService != null && audioService.isActive()) {
            String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(com.mivorio.dev315366.app339857.R.string.no_track)))
				title = getString(R.string.listening_to, trackTitle);

            AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.showsUri()) {
				if (title.length() > 0) 
					title += " ";
				title += audioItem.getUri();
			}
	    }
	    else if (playlist != null && playlist.getCurrentIndex() != -1) {
	    	AudioItem item = playlist.getCurrentItem();
	    	title = buildNowPlayingText(item);
	    }

    	if (title.length() == 0)
    		title = getString(com.mivorio.dev315366.app339857.R.string.listening_to, MenuHelper.getTitle(this, themeId));
	    
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, title);
		return intent;
	}

    /**
     * Swaps the refresh action for an indeterminate progress layout; without a menu item, only the
     * request is recorded.
     */
    private void showRefreshProgress() {
    	if (refreshItem != null) {
    		refreshItem.setActionView(com.mivorio.dev315366.app339857.R.layout.actionbar_indeterminate_progress);
    		refreshSpinning = false;
    	}
    	else
    		refreshSpinning = true;	// started once the refresh item exists
    }

    /**
     * Restores the plain refresh action and clears any deferred spin request.
     */
    final void hideRefreshProgress() {
    	if (refreshItem != null)
    		refreshItem.setActionView(null);
    	refreshSpinning = false;
    }
    
	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist, then restores
	 * the scroll position saved by savePlaylistState. With pendingListRefresh set, track 0 starts
	 * when the service is stopped, or when it is paused on a different playlist, because && binds
	 * tighter than ||.
	 */
	private void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter audioAdapter = new PlaylistAdapter(this, playlist, com.mivorio.dev315366.app339857.R.layout.audio_list_row_radio57104);
				setListAdapter(audioAdapter);
			}
			else {
				PlaylistAdapter audioAdapter = (PlaylistAdapter) getListAdapter();
				if (audioAdapter != null)
					audioAdapter.setPlaylist(playlist);
			}
			SharedPreferences customPrefs = getPreferences(Context.MODE_PRIVATE);
			if (customPrefs != null) {
				int index = customPrefs.getInt("listIndex", 0);
				int top = customPrefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			if (pendingListRefresh && playlist != null && audioService != null) {
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !isCurrentPlaylist)
					playTrack(0);
				pendingListRefresh = false;
			}
		}
	}

	// Hands a newly loaded playlist to the service, keeping the track that is currently playing.
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Leaves the service untouched when it holds an unrelated playlist. When the service's
		// list differs from the activity's old one but is the same playlist as the new one, the
		// playing track's index is looked up again in the new list.
		if (audioService != null && newPlaylist != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			if (audioPlaylist != null) {
				if (!audioPlaylist.matches(playlist)) {
					if (!audioPlaylist.isSamePlaylist(newPlaylist))
						return;
					int nIndex = audioPlaylist.getCurrentIndex();
					// If the stored index no longer points at the service's current item, the item
					// is searched by identity and then by URI; for example, a track playing at
					// index 4 that now sits at index 6 makes 6 the new current index.
					if (nIndex == -1 || !AudioItem.isSameItem(audioPlaylist.getItem(nIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							nIndex = newPlaylist.indexOf(currentItem);
							if (nIndex == -1)
								nIndex = newPlaylist.indexOfUri(currentItem.getUri());
						}
						else
							nIndex = -1;
					}
					if (newPlaylist.isValidIndex(nIndex))
						newPlaylist.setCurrentIndex(nIndex);
				}
				// The service's playback state is copied onto the new list before the list
				// replaces the service's playlist.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57104.PlaylistManager.action.SAVE", null, this, Radio57104_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57104_playlist.json");
		// The intent carries only the file name, so the playlist to write is registered with the
		// manager first.
		Radio57104_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
    final void updateNowPlaying() { 
    	// Does nothing unless the service holds this playlist; the title is written only while
    	// trackTitleView is null.
    	if (audioService != null && isPlayingPlaylist()) {
        	if (audioService.isActive()) {
        		if (trackTitleView == null) {
        			setTrackTitle(audioService.getNowPlayingText());
        		}
	
	        	// getPosition returns -1 when no position is available, and the time then shows
	        	// 0:00.
	        	int duration = audioService.getPosition();
	        	if (duration != -1)
	        		setElapsedTime(TimeFormatter.format(duration));
	        	else
	        		setElapsedTime("0:00");
	
	            // The updater is scheduled only while the service is playing and the time view
	            // exists.
	            if (audioService.isPlaying() && timeCurrentView != null) {
	                timeCurrentView.postDelayed(progressUpdater, 1000);
	            }
        	}
			else {
				setElapsedTime("0:00");
			}
    		updatePlayPauseButtons(audioService.isPlaying());
    	}
    }

	void setElapsedTime(String time) {
		// The view is looked up lazily and cached after the first successful lookup.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(com.mivorio.dev315366.app339857.R.id.time_current);
		}
		if (timeCurrentView != null)
			timeCurrentView.setText(time);
	}

	private void setTrackTitle(String title) {
		// Stored before the view lookup, so the text survives into the saved bundle even when no
		// title view is found.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(com.mivorio.dev315366.app339857.R.id.track_title);
		}
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	private void updatePlayPauseButtons(boolean playing) {
		// Playback of a different playlist counts as not playing, so play stays visible; exactly
		// one of play and pause is shown when both views exist.
		playing = playing && isPlayingPlaylist();

		if (playButton == null)
			playButton = (ImageButton) findViewById(com.mivorio.dev315366.app339857.R.id.play);
		if (playButton != null) {
			if (playing)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(com.mivorio.dev315366.app339857.R.id.pause);
		if (pauseButton != null) {
			if (playing)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	private void stopTimeBlink() {
		// The time view is made visible again in case the blink left it hidden.
		if (progressTimer != null && timeCurrentView != null) {
			progressTimer.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	private void startTimeBlink() {
		if (progressTimer != null)
			progressTimer.start();
	}

	private void resetProgress() {
		// Looks up the seek bar again after onStop cleared it, rewinds it to 0 and shows 0:00.
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setElapsedTime("0:00");
	}

	/**
	 * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts, and
	 * unregistered in onStop.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio57104 activity;

		public SetRingtoneReceiver(Radio57104 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if ("com.mivorio.dev315366.app339857.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Installs playlists coming back from Radio57104_PlaylistManager. LOADED and EXPANDED both
	 * apply the stored repeat mode and the current playlist mode, sync the service and refresh the
	 * list; LOADED also saves the list and updates the now-playing views, while EXPANDED hides the
	 * spinner. NOT_LOADED falls back to expanding from resources, and only an ERROR_EXPANDING
	 * status stops the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio57104 activity;

		public PlaylistManagerReceiver(Radio57104 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev315366.app339857.Radio57104.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				int optConnected;
				// Computed before activity.playlist is replaced, so it records whether the service
				// had no playlist or held the previous one.
				boolean serviceConnected = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				if (serviceConnected) {
					optConnected = 1;
				}
				else
					optConnected = 0;

				// A loaded list always gets the saved repeat mode and the current playlist mode,
				// whatever was stored with it.
				RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				PlaylistMode mode = activity.getPlaylistMode();
				Playlist receivedPlaylist = Radio57104_PlaylistManager.getCurrentPlaylist();
				if (receivedPlaylist != null) {
					activity.playlist = receivedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(mode);

					activity.syncServicePlaylist(activity.playlist);

					activity.refreshList(activity.getListView());

					// The freshly loaded list, now carrying the applied modes, is saved back to
					// the same file.
					activity.savePlaylist();

					if (optConnected != 0) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.syncPlaylist();
					}

					activity.updateNowPlaying();
					// A service already paused on this playlist restarts the time blink, because
					// no STATE_CHANGED broadcast arrives for a list that was just loaded.
					if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused)
						activity.startTimeBlink();
				}
			}
			else if ("com.mivorio.dev315366.app339857.Radio57104.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				activity.expandPlaylist();
			}
			else if ("com.mivorio.dev315366.app339857.Radio57104.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				int optConnected;
				// Same check as in the LOADED branch, made before the expanded list replaces the
				// current one.
				boolean serviceConnected = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				if (serviceConnected) {
					optConnected = 1;
				}
				else
					optConnected = 0;

				RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				PlaylistMode mode = activity.getPlaylistMode();
				Playlist receivedPlaylist = Radio57104_PlaylistManager.getCurrentPlaylist();
				if (receivedPlaylist != null) {
					activity.playlist = receivedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(mode);

					activity.syncServicePlaylist(activity.playlist);

					activity.refreshList(activity.getListView());

					if (optConnected != 0) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.syncPlaylist();
					}
				}

				// Runs even when the manager returned no playlist, so the spinner never keeps
				// turning after an expansion ends.
				activity.hideRefreshProgress();
			}
			else if ("com.mivorio.dev315366.app339857.Radio57104.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.mivorio.dev315366.app339857.Radio57104.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					// valueOf throws if the STATUS extra is not a PlaylistStatus name.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Handles the audio service's broadcasts, all ignored unless the service holds this activity's
	 * playlist. State changes set the title, buttons, blink and progress, and then redraw every
	 * row; position broadcasts move the seek bar and elapsed time.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		final Radio57104 activity;

		public AudioServiceReceiver(Radio57104 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {		
			String action = intent.getAction();
			boolean isCurrentPlaylist = activity.isPlayingPlaylist();
			if (isCurrentPlaylist) {
				if ("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.STATE");
					intent.getIntExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 0);
					// A missing or unknown STATE extra makes valueOf throw.
					PlaybackState playbackState = PlaybackState.valueOf(stateName);
					switch (playbackState) {
					case Preparing: 
						if (activity.audioService != null)
							setTrackTitle(activity.audioService.getNowPlayingText());
						updatePlayPauseButtons(true);
						stopTimeBlink();
						if (seekBar != null)
							seekBar.setProgress(0);
						setElapsedTime("0:00");
						break;
					case Stopped:
						resetProgress();
						updatePlayPauseButtons(false);
						stopTimeBlink();
						// On stop the title is cleared, unless it already shows the no_track text.
						if (statusText != null && !statusText.equals(getString(R.string.no_track)))
							setTrackTitle("");
						break;
					case Playing:
						updateNowPlaying();
						updatePlayPauseButtons(true);
						stopTimeBlink();
						break;
					case Paused:
						updatePlayPauseButtons(false);
						startTimeBlink();
						break;
					default:
						break;
					}
					// Rows are redrawn after every state change so each row can show the new
					// playback state.
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null)
						listAdapter.notifyDataSetChanged();
				}
				else if ("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED".equals(action)) {
					if (seekBar != null) {
						// SEEK_POSITION is in milliseconds and drives both the seek bar and the
						// formatted elapsed time; without a seek bar only the time is updated.
						int nMillisecs = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0);
						seekBar.setProgress(nMillisecs);
						setElapsedTime(TimeFormatter.format(nMillisecs));
					}
					else {
						int nMillisecs = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0);
						setElapsedTime(TimeFormatter.format(nMillisecs));
					}
				}
				else if ("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String text = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.NOW_PLAYING_TEXT");
					// Empty text becomes the no_track string; a stopped service that still shows
					// an earlier title gets an empty title instead of the new text.
					if (text == null || text.length() == 0)
						text = getString(R.string.no_track);
					else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
							&& activity.statusText != null && !activity.statusText.equals(getString(R.string.no_track)))
						text = "";
					setTrackTitle(text);
				}
				else if ("com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED".equals(action)) {
				}
				else if ("com.mivorio.dev315366.app339857.broadcast.ERROR".equals(action)) {
					// Error messages are shown in the title line; a null message leaves the title
					// as it is.
					String message = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.ERROR_MESSAGE");
					if (message != null)
						setTrackTitle(message);
				}
			}
		}
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {

		Radio57104 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * The same connection object is passed to bindService in onStart and playTrack and to
	 * unbindService in onStop, which the unbind call requires.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection5(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection8(this);
	/**
	 * Null when no cache service is bound; callers then fall back to sending intents to
	 * AudioCacheService, except for cancelling a download, which needs a bound service.
	 */
	AudioCacheService audioCacheService;
}
