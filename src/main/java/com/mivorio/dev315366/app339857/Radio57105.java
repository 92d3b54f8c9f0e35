/*
 * Activity that lists the radio's tracks and controls playback through a bound audio service.
 * onCreate builds the controls. It then either asks the playlist manager service to load or expand
 * the playlist, or builds the playlist directly from array resources. The manager's results come
 * back as broadcasts to receivers registered in onStart and removed in onStop. Row clicks, control
 * buttons, the options menu and the context menu become intents started on the audio, playlist
 * manager, ringtone and cache services. Playlist and repeat modes live in shared preferences and
 * are copied onto both the activity's playlist and the service's. The non-private fields are
 * shared state that the receiver, listener and callback classes read and write.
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

public class Radio57105 extends SherlockListActivity implements View.OnClickListener {

	private static boolean sLoggingEnabled = true;

	/**
	 * -1 means not yet resolved; onCreate then asks MenuHelper for the theme id.
	 */
	int themeId = -1;
	private static ThemeHelper sThemeHelper = new ThemeHelper();
	
	/**
	 * Playlist bound to the list. The playlist manager receiver replaces it, and
	 * isPlayingThisPlaylist compares it with the service's playlist to decide whether service
	 * broadcasts apply to this screen.
	 */
	Playlist playlist;
	/**
	 * True when the track resources need expansion by the playlist manager. It is restored from
	 * saved state, and it decides whether onStop saves and onRestart reloads.
	 */
	private boolean playlistExpandable;
	private boolean retainingConfig;
	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	/**
	 * Refresh action item; null until the options menu is built, and also when refresh is not
	 * offered.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made while refreshMenuItem was still null, so onCreateOptionsMenu
	 * can show the spinner once the item exists.
	 */
	private boolean showProgress;
	/**
	 * Whether the options menu keeps its refresh item; set for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * When set, the next refreshListAdapter call with a playlist and a service starts track 0 if
	 * the service is stopped, or paused on another playlist, and then clears the flag.
	 */
	boolean pendingPlaylistSync;
	PendingTask playlistLoadTask;
	private PendingTask expandTask;
	/**
	 * Private and never assigned in this class, so it stays 0 and list positions equal playlist
	 * indexes.
	 */
	private int positionOffset;
	
	private ImageView backgroundImage;

	private TextView trackTitleView;
	/**
	 * Looked up lazily by setCurrentTimeText; positionRunnable is also posted on this view.
	 */
	TextView currentTimeView;
	
	private ImageButton pauseButton;
	private ImageButton playButton;
	private ImageButton stopButton;
	/**
	 * Looked up lazily; onStop nulls it along with trackTitleView, so both are looked up again
	 * after a restart.
	 */
	SeekBar seekBar;

	/**
	 * A single reused toast, so each new mode message replaces the text of the last one instead of
	 * queuing behind it.
	 */
	private Toast toast = null;
	/**
	 * Last text passed to setTrackTitle. It is saved across recreation, and the service receiver
	 * compares it with no_track.
	 */
	String statusText;
	private PlaybackSource playbackSource = PlaybackSource.STREAM;
	
	/**
	 * Service instance held while bound; null before binding and again after onDestroy, so most
	 * calls test it first.
	 */
	AudioService audioService;
	private Radio57105$AudioServiceReceiver audioServiceReceiver;
	boolean serviceConnected = false;
	/**
	 * Set when bindService is called. With serviceConnected it keeps onStart from binding twice
	 * and lets onStop unbind only after a bind.
	 */
	private boolean bindRequested = false;
	/**
	 * Menu feature switches. These private flags are not reassigned in this class, so the
	 * ringtone, notification and alarm entries never appear, the share entry does, and no share
	 * action provider is set up.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = false;
	boolean audioCacheServiceConnected = false;

	private Radio57105$SetRingtoneReceiver ringtoneReceiver;
	private Radio57105$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Null unless the cache service is bound; most cache actions then fall back to starting the
	 * service with an intent.
	 */
	AudioCacheService audioCacheService;
	
	/**
	 * Ticker behind the blinking time text while paused; startTimeBlink starts it and
	 * stopTimeBlink stops it.
	 */
	ProgressTicker positionTimer;
	/**
	 * Posted on currentTimeView one second ahead while playing, to refresh the shown position.
	 */
	Runnable positionRunnable;
	boolean mediaPrepared = false;

	private final Handler mainHandler = new Handler();
	
	/**
	 * Track-info dialog state, kept in fields so onSaveInstanceState can carry it across
	 * recreation and onPrepareDialog can fill the dialog from it.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Item whose info is being fetched; set when Track info is chosen and cleared on destroy or
	 * when the asset cannot be opened.
	 */
	AudioItem pendingTrackInfoItem;
	TrackInfoTask trackInfoTask;

	private static final String PLAYLIST_FILENAME = "Radio57105_playlist.json";
	/**
	 * One day in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000.
	 */
	private static final long SAVED_PLAYLIST_MAX_AGE = 1000 * 60 * 60 * 24;
	
	/**
	 * Path given to every playlist this activity builds, both directly from resources and for
	 * expansion.
	 */
	private static final String PLAYLIST_ID = "Radio57105/radio_playlist_339857_315366_57105";
	
	/**
	 * Display rotation at creation; stays -1 if no display was found.
	 */
	private int lastRotation = -1;

	private ServiceConnection audioServiceConnection = new Radio57105AudioServiceConnection(this);
	
	private ServiceConnection audioCacheServiceConnection = new Radio57105AudioCacheServiceConnection(this);

	/**
	 * Creates the blink ticker and the position runnable once per instance, each wired back to
	 * this activity.
	 */
	public Radio57105() {
		positionTimer = new ProgressTicker(new Radio57105PositionListener(this));
		positionRunnable = new Radio57105PositionRunnable(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The controls layout goes into the stub; if inflation yields no view, the stub is hidden
		// instead.
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if(controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated root keeps the id from its own layout.
			controlsStub.setInflatedId(-1);
			View controlsView = controlsStub.inflate();
			if(controlsView != null) {
				TextView titleView = (TextView) controlsView.findViewById(R.id.track_title);
				if(titleView != null) {
					try {
						// parseColor throws IllegalArgumentException on a malformed string; it is
						// caught so that a color failure cannot stop creation.
						titleView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException ignored) { }
				}
			}
			else {
				controlsStub.setVisibility(View.GONE);
			}
		}

		// Each button is looked up only if the field is still null, because updatePlayPauseButtons
		// fills the same fields lazily.
		if(playButton == null) {
			playButton = (ImageButton) this.findViewById(R.id.play);
		}
		if(playButton != null) {
			playButton.setOnClickListener(this);
		}

		if(pauseButton == null) {
			pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		
		if(stopButton == null) {
			stopButton = (ImageButton) this.findViewById(R.id.stop);
		}
		if(stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		
		// Resolved only once per instance; MenuHelper then applies it to the action bar.
		if(themeId == -1) {
			themeId = MenuHelper.getThemeId(this);
		}

		ActionBar actionBar = this.getSupportActionBar();
		if(actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, sThemeHelper.get(this, "list"));
			MenuHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = this.getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		this.registerForContextMenu(listView);
		
		backgroundImage = (ImageView) this.findViewById(R.id.background_image);
		if(backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio57105_background_image);
		}
		
		// Frost the background image.
		View frostingView = this.findViewById(R.id.background_frosting);
		if(frostingView != null) {
			final int opacity = 0x7f000000;
			final int red = 0x33;
			final int green = 0x33;
			final int blue = 0x33;
			// Packs alpha 0x7f (127 of 255, about half opaque) with grey 0x33 channels into ARGB
			// 0x7F333333.
			int color = opacity | (red << 16) | (green << 8) | blue;
			frostingView.setBackgroundColor(color);
		}
		
		// Variables to hold saved state.
		boolean gettingTrackInfo = false;
		// Restores the track-info fields, title and menu flags after recreation; a saved
		// GettingTrackInfo item means a fetch was in progress.
		if(savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if(pendingTrackInfoItem != null) {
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
			if(statusText != null) {
				// The saved title is shown at once, before the service has reported anything.
				this.setTrackTitle(statusText);
			}			
			this.showProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		pendingPlaylistSync = false;

		// While the manager is already loading or expanding, no new request is sent, because its
		// broadcast will deliver the playlist to the receiver.
		boolean playlistManagerLoadingOrExpanding = Radio57105_PlaylistManager.isLoadingOrExpanding(this);
		if(!playlistManagerLoadingOrExpanding) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio57105_track_types, R.array.Radio57105_track_files);
			if(playlistExpandable) {
				needRefreshAction = true;
				// Saved playlists up to one day old are requested normally; a track-info dialog
				// being shown or fetched passes 0 as the age instead.
				long minimumAllowedAge = SAVED_PLAYLIST_MAX_AGE;
				if(showingTrackInfo || gettingTrackInfo) {
					minimumAllowedAge = 0L;
				}
				this.requestPlaylistLoad(minimumAllowedAge);
			}
			else {
				// The playlist cannot be expanded, so it is built straight from the resources.
				PlaylistBuilder playlistBuilder = new PlaylistBuilder(this);
				// Built with AUTOMATIC loading, the preferred playlist mode and repeat OFF, then
				// bound to the list at once.
				playlist = playlistBuilder.setPath(PLAYLIST_ID)
					.setTracks(this, R.array.Radio57105_track_files,
							R.array.Radio57105_track_titles, R.array.Radio57105_track_descriptions,
							R.array.Radio57105_track_types)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
				.setOwner(this.getClass().getName()).build();
				this.refreshListAdapter(listView);
			}
		}
		else {
			// Only a fresh start recomputes expandability; after recreation the restored flag is
			// kept.
			if(savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio57105_track_types, 
						R.array.Radio57105_track_files);
			}
			// A running expansion shows the spinner again; if the menu is not built yet, the
			// request is deferred through showProgress.
			if(Radio57105_PlaylistManager.isExpanding(this)) {
				this.showRefreshProgress();
			}
		}
		
		// Hardware volume keys adjust the music stream while this activity is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		ActivityHook.attach(this);
		
		// The default display may be null; lastRotation then keeps -1.
		Display display =
				((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		if(display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indexes are ignored; with positionOffset at 0 the list position is the track
		// index.
		int playlistIndex = position + positionOffset;
		if(playlistIndex >= 0) {
			playTrack(playlistIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onClick(View v) {
		if(v != null) {
			int id = v.getId();
			if(id == R.id.play) {
				if(audioService != null) {
					// The activity's playlist is pushed into the service before the play intent,
					// so play starts this playlist at its current index, or at 0 when there is no
					// playlist.
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if(id == R.id.pause) {
				if(audioService != null) {		
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					this.startService(intent);
				}
			}
			else if(id == R.id.stop) {
				if(audioService != null) {		
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					this.startService(intent);
				}
			}
			else if(id == R.id.prev) {
				// While the service plays this playlist it steps back itself. Otherwise only the
				// activity's playlist moves and the list redraws, so a later play starts from the
				// new index.
				if(this.isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					this.startService(intent);
				}
				else {
					if(playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if(id == R.id.next) {
				if(this.isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					this.startService(intent);
				}
				else {
					if(playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if(id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as shuffled, so the toggle always lands on
				// one of the two.
				if(this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					this.setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				}
				else {
					this.setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			}
			else if(id == R.id.indicator_repeat_box) {
				// Repeat cycles from the stored value: OFF to ONE_TRACK, to ALL_TRACKS, and back
				// to OFF. valueOf throws if the stored name is not a constant.
				String storedRepeatMode = this.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name());
				switch(RepeatMode.valueOf(storedRepeatMode)) {
					case OFF: {
						this.setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK: {
						this.setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS: {
						this.setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					}
					default: {
						break;
					}
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share item gets a provider with a prepared share intent only when shareActionEnabled
		// is set; otherwise it is removed before the default menu is added.
		if(shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if(shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(createShareIntent());
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		menuInflater.inflate(R.menu.default_options_menu, menu);
		
		// Keeping refreshMenuItem lets the progress methods swap its action view, and a spinner
		// requested before the menu existed is shown now.
		if(needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(showProgress) {
				this.showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
				
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items not handled here go to MenuHelper and then the superclass; the two shuffle items
		// leave handled false, so they reach those too.
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop: {
				if(this.audioService != null) {
					Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				}
				handled = true;
				break;
			}
			case R.id.refresh: {
				// The list scroll position is stored first, so refreshListAdapter can restore it
				// when the expanded playlist arrives.
				this.savePlaybackState();
				this.expandPlaylist();
				handled = true;
				break;
			}
			case R.id.share: {
				Intent intent = createShareIntent();
				startActivity(intent);
				handled = true;
				break;
			}
			case R.id.shuffle_mode_on: {
				this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			}
			case R.id.shuffle_mode_off: {
				this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			}
			case R.id.repeat_mode_off: {
				if(playlist != null) {
					this.setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if(playlist != null) {
					this.setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_all: {
				if(playlist != null) {
					this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			}
			case R.id.goto_current_track: {
				if(playlist != null) {
					AudioService currentService = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			}
		}
		return handled || MenuHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refetched: an EXPANDED status expands again, a SAVED
		// status reloads with the one-day limit, and any other status does nothing.
		if(playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio57105_PlaylistManager.readStatus(this);
			if(status == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			}
			else if(status == PlaylistStatus.SAVED) {
				this.requestPlaylistLoad(SAVED_PLAYLIST_MAX_AGE);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle icicle) {
		super.onRestoreInstanceState(icicle);
		// Held until onResume, because the list adapter may not be set yet at this point.
		listState = icicle.getParcelable("listState");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		final ListView listView = getListView();
		// The list state is captured here and read back by onRestoreInstanceState under the same
		// key.
		listState = listView.onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if(pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is written only while the dialog view exists; otherwise the key is
		// absent and onCreate reads 0.
		if(showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null) {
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
		outState.putBoolean("StartProgressWhenActionReady", showProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and then cleared, so later resumes leave the user's scroll position alone.
		if(listState != null) {
			this.getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Scroll position, player state and current index are written every time the activity
		// leaves the foreground.
		savePlaybackState();
		retainingConfig = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		MenuHelper.updateActionBar(this.getSupportActionBar(), themeId);

		playbackSource = PodcastPreferences.getPlayMode(this);
		
		// BIND_AUTO_CREATE creates the service if needed; the START action and the PLAYER_TYPE
		// extra travel in the bind intent.
		if(!serviceConnected && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev315366.app339857.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only while its field is null; onStop unregisters and nulls
		// it, so the next onStart registers a fresh one.
		if(audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339857.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio57105$AudioServiceReceiver(this);
			if(audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if(ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app339857.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio57105$SetRingtoneReceiver(this);
			if(ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if(playlistManagerReceiver == null) {
			String action = "com.mivorio.dev315366.app339857.Radio57105.PlaylistManager.broadcast.PLAYLIST_LOADED";
			IntentFilter filter = new IntentFilter(action);
			action = "com.mivorio.dev315366.app339857.Radio57105.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
			filter.addAction(action);
			action = "com.mivorio.dev315366.app339857.Radio57105.PlaylistManager.broadcast.PLAYLIST_SAVED";
			filter.addAction(action);
			action = "com.mivorio.dev315366.app339857.Radio57105.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
			filter.addAction(action);
			action = "com.mivorio.dev315366.app339857.Radio57105.PlaylistManager.broadcast.ERROR";
			filter.addAction(action);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio57105$PlaylistManagerReceiver(this);
			if(playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Brings the title, time and buttons up to date with a service that kept running while the
		// activity was stopped.
		updateNowPlayingUi();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Save an expandable playlist unless the manager is still busy with it.
		if(playlistExpandable && !Radio57105_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
				
		if(expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}
		
		// Unbinds only after a bind; both flags are reset so the next onStart binds again.
		if(serviceConnected || bindRequested) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		if(audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if(ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if(playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Views are dropped so the setters look them up again; updateNowPlayingUi sets the title
		// only while trackTitleView is null.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();

		ActivityTracker.onStop(this);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService tempService = audioService;
		// A running track-info task is cancelled and the pending item dropped. The service
		// reference is cleared so later callbacks see no service.
		if(trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;

		// Drawables are detached from the view before the reference is released.
		if(backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService tempService = audioService;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// retainingConfig stays true from here until the next onPause.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Starts a background expansion. A playlist built without tracks, but with the shared path and
	 * current mode, is handed to the manager's static holder. The intent carries the four track
	 * array ids, the file name and SAVE_AFTER_EXPANDING, and the spinner is shown. The result
	 * arrives as PLAYLIST_EXPANDED or ERROR. If the builder returns null, a toast is shown and the
	 * list is rebound to the current playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57105.PlaylistManager.action.EXPAND", null, 
				getApplicationContext(), Radio57105_PlaylistManager.class);

		PlaylistBuilder playlistBuilder = new PlaylistBuilder(this);
		Playlist expandedPlaylist = playlistBuilder.setPath(PLAYLIST_ID).setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
				.setOwner(this.getClass().getName()).build();
		if(expandedPlaylist != null) {
			Radio57105_PlaylistManager.setPlaylist(expandedPlaylist);
			intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILES_RES_ID", R.array.Radio57105_track_files);
			intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio57105_track_titles);
			intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio57105_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio57105_track_types);
			intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(intent);
			this.showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(this.getListView());
		}
	}
	
	/**
	 * Puts the indeterminate spinner into the refresh item. While that item does not exist yet, it
	 * sets showProgress so onCreateOptionsMenu shows the spinner later.
	 */
	private void showRefreshProgress() {
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showProgress = false;
		}
		else {
			showProgress = true;
		}
	}

	/**
	 * Clears the spinner and any deferred spinner request.
	 */
	final void hideRefreshProgress() {
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		showProgress = false;
	}

	/**
	 * Produces e.g. "Title (Album, Artist, Year)". Missing parts are dropped with their commas, so
	 * artist and year alone give "Title (Artist, Year)". The URI follows after a space when
	 * showsUri is set. Without a title the URI alone is used, and a null item gives empty text.
	 * A non-empty result is wrapped in the listening_to string.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String metadata = "";
		if(audioItem != null) {
			metadata = audioItem.getTitle();
			if(metadata != null && metadata.length() > 0) {
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if(hasAlbum || hasArtist || hasYear) {
					metadata += " (";
					if(hasAlbum) {
						metadata += album;
						if(hasArtist) {
							metadata += ", " + artist;
						}
						if(hasYear) {
							metadata += ", " + year;
						}
					}
					else {
						if(hasArtist){
							metadata += artist;
							if(hasYear) {
								metadata += ", " + year;
							}
						}
						else {
							if(hasYear) {
								metadata += year;
							}
						}
					}
					metadata += ")";
				}
				// metadata is non-empty here because the title was, so the URI is always preceded
				// by a space.
				if(audioItem.showsUri()) {
					if(metadata.length() > 0) {
						metadata += " ";
					}
					metadata += audioItem.getUri();
				}
			}
			else {
				metadata = audioItem.getUri();
				if(metadata == null || metadata.length() == 0) {
					metadata = "";
				}
				else {
					metadata = audioItem.getUri();
				}
			}
		}
		return metadata.length() == 0 ? "" : getString(R.string.listening_to, metadata);
	}

	/**
	 * Refreshes title, time and buttons only when the service plays this playlist. The title is
	 * set only while trackTitleView is null, which playTrack and onStop force. A position of -1
	 * shows 0:00. While playing, positionRunnable is posted one second ahead, which needs
	 * currentTimeView to exist.
	 */
	final void updateNowPlayingUi() {
		if(audioService != null && isPlayingThisPlaylist()) {
			if(audioService.isActive()) {
				if(trackTitleView == null) {
					this.setTrackTitle(audioService.getNowPlayingText());
				}
				int currentPosition = audioService.getPosition();
				if(currentPosition != -1) {
					setCurrentTimeText(TimeFormatter.format(currentPosition));
				}
				else {
					setCurrentTimeText("0:00");
				}
				if(audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(positionRunnable, 1000L);
				}
			}
			else {
				setCurrentTimeText("0:00");
			}
			this.updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Gate for service broadcasts and button states; false whenever either playlist side or the
	 * service is missing.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * The playlist reaches the manager through its static holder, not the intent, so it is set
	 * there before the service starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57105.PlaylistManager.action.SAVE", null, this,
				Radio57105_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Radio57105_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Reports whether the device has a phone radio; without a TelephonyManager it assumes one.
	 */
	private boolean isTelephonyAvailable() {
		TelephonyManager telephonyManager = 
				(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if(telephonyManager != null) {
			return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return true;
	}

	/**
	 * Tries the stored preference first, then the activity's playlist, then the service, then
	 * SEQUENTIAL. valueOf throws on an unknown stored name. Example: nothing stored, playlist null
	 * and a service in SHUFFLE returns SHUFFLE. Once setPlaylistMode has stored a mode, the
	 * preference always wins.
	 */
	final PlaylistMode getPlaylistMode() {
		String savedMode = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		PlaylistMode playlistMode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
		if(playlistMode == null) {
			if(playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			}
			else if(audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			}
			else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Sets the mode on the activity's playlist and on the service's playlist, stores it under
	 * PLAYLIST_MODE with a synchronous commit, and shows the message if it is non-empty. A null
	 * mode throws at name().
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if(playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist servicePlaylist = null;
		if(audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if(servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
		}		
		SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE);
		if(preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		if(message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * Follows the same steps as setPlaylistMode, except that the service gets the mode through its
	 * own setRepeatMode and the value is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if(audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if(playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}		
		SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE);
		if(preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if(message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Reuses one Toast, so each message replaces the text of the previous one; null or empty
	 * messages show nothing.
	 */
	private void showToast(String message) {
		if(message != null && message.length() > 0) {
			if(toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(toast != null) {
				toast.setText(message);
				toast.show();
			}
		}		
	}

	/**
	 * Maps the three RingtoneManager types to labels; any other value throws
	 * IllegalArgumentException, so callers must pass one of the three.
	 */
	private String ringtoneTypeLabel(int ringtoneType) {
		String label = "";
		switch(ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE: {
				label = getString(R.string.ringtone);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				label = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_ALARM: {
				label = getString(R.string.alarm_sound);
				break;
			}
			default: {
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
			}
		}
		return label;
	}

	/**
	 * Checks in order that external storage is mounted, that there is a playlist, that the index
	 * gives an item, that it is not a live stream, and, for TYPE_RINGTONE, that there is a phone
	 * radio. Each failure has its own toast. On success the item, the playlist folder and the type
	 * go to SetRingtoneService.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		String status = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(status)) {
			if(playlist != null) {				
				AudioItem audioItem = null;
				if(playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}
				if(audioItem != null) {
					if(audioItem.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, 
							ringtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else {
						// A ringtone can only be set on devices that can make phone calls.
						if(isTelephonyAvailable() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							Intent extSvcIntent = new Intent(this, SetRingtoneService.class);
							extSvcIntent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_ITEM", audioItem);
							extSvcIntent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							extSvcIntent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							this.startService(extSvcIntent);
						}
						else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, 
				ringtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Creates the adapter on first use, otherwise swaps the playlist into it. Then it restores the
	 * scroll position saved by savePlaybackState and handles pendingPlaylistSync. A null listView
	 * does nothing and leaves the flag set.
	 */
	final void refreshListAdapter(ListView listView) {
		if(listView != null) {
			if(this.getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, 
					R.layout.audio_list_row_radio57105);
				this.setListAdapter(adapter);
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
				if(adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if(preferences != null) {
				final int firstIndex = preferences.getInt("listIndex", 0);
				final int top = preferences.getInt("listTop", 0);
				// Defaults of 0 scroll to the top when nothing was saved.
				this.getListView().setSelectionFromTop(firstIndex, top);
			}
			// Starts track 0 only when the service is stopped, or paused on a different playlist;
			// the flag is cleared either way.
			if(pendingPlaylistSync && playlist != null && audioService != null) {
				boolean isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if(audioService.isStopped()
						|| (audioService.isPaused() && !isThisPlaylist)) {
					this.playTrack(0);
				}
				pendingPlaylistSync = false;
			}
		}
	}

	// Hands a newly loaded playlist to the service, keeping the service's current track and state.
	void syncServicePlaylist(Playlist newPlaylist) {
		if(audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if(servicePlaylist != null) {
				// When the service's playlist already matches the activity's, index repair is
				// skipped and only the state and the playlist are passed on.
				if(!servicePlaylist.matches(playlist)) {
					// A service playing an unrelated playlist is left entirely alone.
					if(!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// When the service's index is -1 or no longer points at its current item, that
					// item is searched in the new playlist by item, then by URI, giving -1 if it
					// is not found.
					if(index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if(currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if(index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// An index that is invalid in the new playlist leaves the current index the
					// playlist already has.
					if(newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes over the service's playback state along with the index.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Also reached when the service holds no playlist, which then simply receives the new
			// one.
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	/**
	 * True only when the cache service is bound and a file exists at its cache path for the URI; a
	 * null or empty URI gives false.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Asks the manager to load the saved playlist file, passing the age limit in milliseconds as
	 * MAX_AGE_MILLISECS; the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void requestPlaylistLoad(long maximumAllowedAge) {
		Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57105.PlaylistManager.action.LOAD", null, this, Radio57105_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.MAX_AGE_MILLISECS", maximumAllowedAge);
		startService(intent);
	}
	
	/**
	 * Stores the first visible row and its top offset (0 when no child view exists), plus the
	 * playlist's player state and current index, in this activity's private preferences with a
	 * synchronous commit.
	 */
	private void savePlaybackState() {
		int listIndex = this.getListView().getFirstVisiblePosition();
		View listItem = this.getListView().getChildAt(0);
		int top = (listItem == null) ? 0 : listItem.getTop();
		
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if(preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", top);
				if(playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}			
		}
	}

	/**
	 * Selects the index, then reads the item through the list adapter; nothing more happens if
	 * that item is null or no service is held. The service gets this playlist, auto-resume off and
	 * a play intent for the index. trackTitleView is nulled so the title is set again. When not
	 * connected, the same play intent is also used to bind.
	 */
	void playTrack(int index) {
		if(playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) this.getListAdapter().getItem(index);
		if(item != null) {
			if(audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", index);
				startService(intent);
				trackTitleView = null;
				if(!serviceConnected) {
					bindRequested = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					this.updateNowPlayingUi();
				}
			}
		}
	}

	/**
	 * Shows exactly one of play or pause. The request is masked by isPlayingThisPlaylist, so
	 * playback of another playlist always shows play. Example: playing true while the service
	 * holds another playlist leaves play visible and pause gone.
	 */
	final void updatePlayPauseButtons(boolean playing) {
		playing &= isPlayingThisPlaylist();
		if(playButton == null) {
			playButton = (ImageButton) this.findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * statusText is updated even when no title view exists, so the text still survives recreation.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if(trackTitleView == null) {
			trackTitleView = (TextView) this.findViewById(R.id.track_title);
		}
		if(trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	void setCurrentTimeText(String time) {
		if(currentTimeView == null) {
			currentTimeView = (TextView) this.findViewById(R.id.time_current);
		}
		if(currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Looks up the seek bar if needed, then zeroes it and the time text.
	 */
	void resetProgress() {
		if(seekBar == null) {
			seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		}
		if(seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Stops the ticker and forces the time text visible; nothing happens while the time view has
	 * not yet been looked up.
	 */
	void stopTimeBlink() {
		if(positionTimer != null && currentTimeView != null) {
			positionTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlink() {
		if(positionTimer != null) {
			positionTimer.start();
		}
	}
	
	/**
	 * With an active service, the text is listening_to around its now-playing text, unless that
	 * text is empty or no_track, followed by the URI when the item shows it. Otherwise the
	 * playlist's current item is formatted by buildNowPlayingText. An empty result falls back to
	 * listening_to with the MenuHelper title.
	 */
	private Intent createShareIntent() {
		String metadata = "";
		if(audioService != null && audioService.isActive()) {
			String playingText = audioService.getNowPlayingText();
			if(playingText != null && playingText.length() > 0
				 && !playingText.equals(getString(R.string.no_track))) {
				String truncatedArtistAndTitle = getString(R.string.listening_to, playingText);
				metadata = truncatedArtistAndTitle;
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if(audioItem != null && audioItem.showsUri())
			{
				if(metadata.length() > 0) {
					metadata += " ";
				}
				metadata += audioItem.getUri();
			}
		}
		else {
			if(playlist != null && playlist.getCurrentIndex() != -1) {
				metadata += buildNowPlayingText(playlist.getCurrentItem());
			}
		}
		if(metadata.length() == 0) {
			metadata += getString(R.string.listening_to, MenuHelper.getTitle(this, this.themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, metadata);
		return intent;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Each item id holds the list position and each group id selects the action that
		// onContextItemSelected performs.
		int position = info.position + positionOffset;
		if(playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if(audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				// Track info is offered only when the position gives an actual item.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Ringtone is offered only on devices with a phone radio, matching the check in
			// setAsRingtone.
			if(this.ringtoneEnabled) {
				final boolean phoneStatusPermitted = this.isTelephonyAvailable();
				if(phoneStatusPermitted) {
					menu.add(1, info.position, 0, 
						R.string.audio_context_menu_ringtone);
				}
			}
			if(this.notificationEnabled) {
				menu.add(2, info.position, 0, 
					R.string.audio_context_menu_notification_sound);					
			}
			if(this.alarmEnabled) {
				menu.add(3, info.position, 0, 
					R.string.audio_context_menu_alarm_sound);
			}
			if(this.shareEnabled) {
				menu.add(4, info.position, 0,
					R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id is the list position stored by onCreateContextMenu; -1 goes straight to the
		// superclass.
		int position = item.getItemId();
		boolean handled = false;
		if (position != -1) {
			position += positionOffset;
			switch (item.getGroupId()) {
				case 1: {
					if(this.ringtoneEnabled) {
						this.setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}
				case 2: {
					if(this.notificationEnabled) {
						this.setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}
				case 3: {
					if(this.alarmEnabled) {
						this.setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				}
				// Shares buildNowPlayingText for the chosen item, falling back to listening_to
				// with the MenuHelper title.
				case 4: {
					if(this.shareEnabled) {
						Intent intent = null;
						if(playlist != null) {
							AudioItem audioItem = playlist.getItem(position);
							if(audioItem != null) {
								String truncatedArtistAndTitle = buildNowPlayingText(audioItem);
								if(truncatedArtistAndTitle.length() == 0) {
									truncatedArtistAndTitle = getString(R.string.listening_to, 
										MenuHelper.getTitle(this, this.themeId));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, truncatedArtistAndTitle);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if(intent != null) {
							startActivity(intent);
						}
					}
					break;
				}
				case 14: {
					this.playTrack(position);
					break;
				}
				case 15: {
					this.playTrack(position);
					break;
				}
				// Stores the item and shows dialog 3; onPrepareDialog for that id then starts the
				// fetch task.
				case 6: {
					if(playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if(audioItem != null) {
							audioItem.getSource().isLiveStream();
							pendingTrackInfoItem = audioItem;
							showDialog(3);
						}
					}
					break;
				}
				// Pauses only when the service plays this playlist and this position is its
				// current track.
				case 16: {
					if(audioService != null) {
						boolean audioPlaying = false;
						if(playlist != null) {
							Playlist servicePlaylist = audioService.getPlaylist(); 
							boolean isThisPlaylist = playlist.isSamePlaylist(servicePlaylist);
							if(isThisPlaylist && playlist.isCurrentIndex(position)) {
								audioPlaying = true;
							}
						}
						if(audioPlaying) {
							audioService.syncPlaylist();
							audioService.setAutoResume(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							this.startService(intent);						
						}
					}
					break;
				}
				// Stops only when the service plays this playlist and this position is its current
				// track.
				case 17: {
					if(audioService != null) {
						boolean isPlaying = false;
						if(playlist != null) {
							Playlist servicePlaylist = audioService.getPlaylist(); 
							boolean isThisPlaylist = playlist.isSamePlaylist(servicePlaylist);
							if(isThisPlaylist && playlist.isCurrentIndex(position)) {
								isPlaying = true;
							}
						}
						if(isPlaying) {
							audioService.syncPlaylist();
							audioService.setAutoResume(false);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							this.startService(intent);						
						}
					}
					break;
				}
				// For the current track of this playlist the player is released, and cached
				// progress is reset to 0 if the cache service is bound. Other tracks only get the
				// progress reset, which needs the cache service. The list redraws after either.
				case 18: {
					if(audioService != null && playlist != null) {
						boolean needRefresh;
						Playlist servicePlaylist = audioService.getPlaylist();
						boolean isThisPlaylist = playlist.isSamePlaylist(servicePlaylist);
						if(isThisPlaylist && playlist.isCurrentIndex(position)) {
							audioService.syncPlaylist();
							audioService.setAutoResume(false);
							audioService.releasePlayer();
							if(audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUriAt(position), 0);
							}
							needRefresh = true;
						}
						else if(audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUriAt(position), 0);
							needRefresh = true;
						}
						else {
							needRefresh = false;
						}
						if(needRefresh) {
							BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
							if(adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				// Deletes the cached file through the bound cache service, or with a DELETE intent
				// when it is not bound.
				case 19: {
					if(playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if(audioItem != null) {
							if(audioCacheService != null) {
								audioCacheService.deleteCachedFile(audioItem.getUri());
							}
							else {
								Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DELETE", null,
									this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", audioItem.getUri());
								this.startService(intent);
							}
						}							
					}
					break;
				}
				// Both download groups skip live streams and non-downloadable items, and fall back
				// to a DOWNLOAD intent when the cache service is not bound. This group passes
				// false as the third download argument and as AUTOPLAY; group 11 passes true.
				case 12: {
					if(playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if(audioItem != null && audioItem.isDownloadable()
							&& !audioItem.getSource().isLiveStream()) {
							if(audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							}
							else {
								Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD", null,
									this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", false);
								this.startService(intent);
							}
						}
					}
					break;
				}
				case 11: {
					if(playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if(audioItem != null && audioItem.isDownloadable()
								&& !audioItem.getSource().isLiveStream()) {
							if(audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							}
							else {
								Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD", null,
									this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", true);
								this.startService(intent);
							}
						}
					}
					break;
				}
				// Cancelling needs the bound cache service; without it, nothing happens.
				case 13: {
					if(playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(position);
						if(audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				}
				// Unknown groups return the superclass result directly, bypassing handled.
				default:
					return super.onContextItemSelected(item);
			}
			// Every known group counts as handled, even when its checks kept it from acting.
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// With the managed-dialog API each id is created once here and then filled by
		// onPrepareDialog every time it is shown.
		Dialog dialog = null;
		switch(id) {
			case 0: {
				dialog = DialogFactory.create(this);
				break;
			}
			case 2: {
				// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
				// its fields.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				if(builder != null) {
					builder.setTitle(R.string.track_info_dialog_title);
					builder.setView(trackInfoView);
					builder.setPositiveButton(android.R.string.ok, new Radio57105TrackInfoOkListener(this));
					builder.setOnCancelListener(new Radio57105TrackInfoCancelListener(this));
					AlertDialog alertDialog = builder.create();
					if(alertDialog != null) {
						dialog = alertDialog;
					}
				}
				break;
			}
			case 3: {
				// Indeterminate progress shown while track info is fetched; cancelling goes to the
				// progress cancel listener.
				ProgressDialog progressDialog = new ProgressDialog(this);
				if(progressDialog != null) {
					progressDialog.setMessage(getString(R.string.getting_track_info));
					progressDialog.setIndeterminate(true);
					progressDialog.setOnCancelListener(new Radio57105ProgressCancelListener(this));
					dialog = progressDialog;
				}
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
			}
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if(id == 2) {
			// Artist, album, year, shoutcast and description each show their heading, line and
			// text only when the value is non-empty, and hide all three otherwise; a missing title
			// shows track_has_no_title.
			if(showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if(textView != null) {
					if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					}
					else {
						textView.setText(this.getString(R.string.track_has_no_title));
					}
				}
				View categoryView = trackInfoView.findViewById(R.id.artist_heading);
				View separatorView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if(categoryView != null) {
						categoryView.setVisibility(View.VISIBLE);
					}
					if(separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					if(textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(categoryView != null) {
						categoryView.setVisibility(View.GONE);
					}
					if(separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if(textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				categoryView = trackInfoView.findViewById(R.id.album_heading);
				separatorView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if(categoryView != null) {
						categoryView.setVisibility(View.VISIBLE);
					}
					if(separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					if(textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(categoryView != null) {
						categoryView.setVisibility(View.GONE);
					}
					if(separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if(textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				categoryView = trackInfoView.findViewById(R.id.year_heading);
				separatorView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if(trackInfoYear != null && trackInfoYear.length() > 0) {
					if(categoryView != null) {
						categoryView.setVisibility(View.VISIBLE);
					}
					if(separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					if(textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(categoryView != null) {
						categoryView.setVisibility(View.GONE);
					}
					if(separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if(textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				categoryView = trackInfoView.findViewById(R.id.shoutcast_heading);
				separatorView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if(categoryView != null) {
						categoryView.setVisibility(View.VISIBLE);
					}
					if(separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					if(textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(categoryView != null) {
						categoryView.setVisibility(View.GONE);
					}
					if(separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if(textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				categoryView = trackInfoView.findViewById(R.id.description_heading);
				separatorView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if(categoryView != null) {
						categoryView.setVisibility(View.VISIBLE);
					}
					if(separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					if(textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if(scrollView != null) {
							// Posted so the scroll runs after the description has been laid out.
							scrollView.post(new Radio57105ScrollToEndRunnable(this, scrollView));
						}
					}
				}
				else {
					if(categoryView != null) {
						categoryView.setVisibility(View.GONE);
					}
					if(separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if(textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if(id == 3) {
			// Starts the fetch: live streams use ArtTask on the URI, asset items use MetadataTask
			// on an asset descriptor, and other items use FileTrackInfoTask on the URI, each
			// reporting to a callback that holds the item.
			AudioItem audioItem = pendingTrackInfoItem;
			if(audioItem != null) {
				if(audioItem.getSource().isLiveStream()) {
					pendingTrackInfoItem = audioItem;
					Radio57105StreamTrackInfoCallback trackInfoCallback = 
						new Radio57105StreamTrackInfoCallback(this, audioItem);
					ArtTask artTask = new ArtTask(trackInfoCallback);
					this.trackInfoTask = artTask;
					artTask.execute(audioItem.getUri());
				}
				else {
					pendingTrackInfoItem = audioItem;
					Radio57105TrackInfoCallback trackInfoCallback = 
						new Radio57105TrackInfoCallback(this, audioItem);
					if(audioItem.isAsset()) {
						trackInfoTask = new MetadataTask(trackInfoCallback);				
						try {
							String filename = audioItem.getUri();
							// Asset paths get the playlist folder as a prefix when one is set; for
							// example, folder music and URI a.mp3 give music/a.mp3.
							String baseFolder = playlist != null ? playlist.getFolder() : null;
							if(baseFolder != null && !"".equals(baseFolder)) {
								filename = baseFolder + "/" + filename;
							}
							((MetadataTask) trackInfoTask).execute(this.getAssets().openFd(filename));
						}
						catch(IOException ioe) {
							// When the asset cannot be opened, the task and pending item are
							// cleared and the error runnable is posted to the main handler rather
							// than run inside onPrepareDialog.
							ioe.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if(mainHandler != null) {
								mainHandler.post(new Radio57105ErrorPostRunnable(this, audioItem));
							}
						}
					}
					else {
						trackInfoTask = new FileTrackInfoTask(trackInfoCallback);
						((FileTrackInfoTask) trackInfoTask).execute(audioItem.getUri());
					}
				}
			}
			else if(mainHandler != null) {
				// Without a pending item, the no-item runnable is posted to the main handler.
				mainHandler.post(new Radio57105NoItemPostRunnable(this));
			}
		}
	}
	
}
