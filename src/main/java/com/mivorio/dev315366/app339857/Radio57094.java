/*
 * Activity that shows a fixed radio playlist, controls the bound AudioService and
 * AudioCacheService, and mirrors playback state in its controls. Playback commands go out as
 * Intents to startService, while the playlist itself is handed over through setPlaylist and
 * syncPlaylist. State comes back through the three receivers registered in onStart, which call
 * package-private methods such as updateNowPlaying, setTrackTitle and the ticker helpers.
 * Expandable playlists are loaded, expanded and saved by Radio57094_PlaylistManager, with the
 * Playlist object passed through its static current-playlist slot and results announced by
 * broadcast. Shuffle and repeat modes persist in shared preferences, list scroll in activity
 * preferences, and dialog and title state in the instance-state Bundle.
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

public class Radio57094 extends SherlockListActivity implements View.OnClickListener {

	private static boolean firstRun = true;
	/**
	 * Shared across instances; onCreate asks it for the "list" setting passed to
	 * MenuHelper.setupActionBar.
	 */
	private static ThemeHelper screenSettings = new ThemeHelper();

	/**
	 * -1 means not yet resolved; onCreate replaces it with MenuHelper.getThemeId, and the action
	 * bar update and share-text fallbacks use it.
	 */
	int themeId = -1;
	private PlaybackSource playbackSource = PlaybackSource.STREAM;
	private Toast toast = null;

	/**
	 * serviceBinding is raised just before bindService. onStart binds only when both flags are
	 * false, and onStop unbinds when either is set and clears both.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * Gates for the context menu entries and their handlers. None of these private flags is
	 * reassigned in this class, so of the four entries only Share is offered. Because shareEnabled
	 * stays false, onCreateOptionsMenu removes the share action.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareEnabled = false;
	boolean statusChecked = false;
	/**
	 * Posts the track-info failure and no-item runnables from onPrepareDialog, so they run after
	 * dialog preparation has returned.
	 */
	private final Handler handler = new Handler();
	/**
	 * Non-null only after onCreateOptionsMenu kept the refresh action; while it is null,
	 * showRefreshProgress defers the spinner.
	 */
	private MenuItem refreshMenuItem;
	private int displayRotation = -1;
	/**
	 * The same connection objects are used for binding and unbinding, since unbindService must
	 * receive the connection that bindService was given.
	 */
	private ServiceConnection audioConnection = new Radio57094AudioServiceConnection(this);
	private ServiceConnection cacheConnection = new Radio57094CacheServiceConnection(this);
	private Radio57094$PlaylistManagerReceiver playlistReceiver;
	private Radio57094$AudioServiceReceiver audioServiceReceiver;
	private Radio57094$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Driven by the audio receiver: started on Paused, and stopped on Playing, Preparing and
	 * Stopped.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new ProgressTickRunnable(this));

	/**
	 * Posted on currentTimeView one second after updateNowPlaying finds the service playing.
	 */
	Runnable positionUpdater = new PositionUpdater(this);

	// Bridges the helpers call, with the meanings of Radio57096's bridges.
	void playFirstTrack() { playTrack(0); }
	void clearPendingTrack() { gettingTrackInfoItem = null; }
	void clearTrackInfoTask() { trackInfoTask = null; }
	void resetTrackInfoScroll() { trackInfoScrollY = 0; }
	/**
	 * Added to list positions to get playlist indices; this class never assigns it, so it stays 0
	 * and positions equal indices.
	 */
	private int playlistOffset;
	/**
	 * True when the track resources need the playlist manager. It decides whether onRestart
	 * re-syncs and onStop saves, and it survives recreation through the Bundle.
	 */
	private boolean playlistExpandable;
	boolean showingTrackInfo = false;
	/**
	 * Item whose details dialog 3 is fetching. It is saved in the Bundle so an interrupted fetch
	 * is known after recreation, and it is cleared by the bridge above and on failure.
	 */
	AudioItem gettingTrackInfoItem;
	boolean playbackStarted;

	Playlist playlist;

	/**
	 * Requests the one-shot autoplay in updateListView; onCreate clears it.
	 */
	boolean restorePending;

	/**
	 * Background task loading track details; cancelled in onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Details shown by the info dialog (id 2); each is saved to and restored from the Bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Whether the options menu keeps the refresh action; set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Spinner requested while the refresh menu item did not exist yet; onCreateOptionsMenu applies
	 * it once the item is found.
	 */
	private boolean progressVisible;
	/**
	 * Last title passed to setTrackTitle. It is kept even when the title view is missing, and the
	 * receivers compare it with the no_track text.
	 */
	String statusText;
	PendingTask trackLoader;
	int trackInfoScrollY;
	AudioService audioService;
	AudioCacheService cacheService;
	private LoadTask loadTask;
	private boolean configChanging;
	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private View trackInfoView;
	SeekBar seekBar;
	
	// Builds the "listening to" text for an item: title with artist, album and year, plus the URI if it is shared.
	private String buildTrackLabel(AudioItem item) {
		String label;
		// A null item, or one with neither title nor URI, gives an empty label.
		if (item != null) {
			label = item.getTitle();
			if (label != null && label.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Details go in brackets in artist, album, year order, separated by commas. For
				// example, title Song with artist A and year 1999 but no album gives Song (A,
				// 1999), and album B alone gives Song (B).
				if (hasArtist || hasAlbum || hasYear) {
					String details = label + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					}
					else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					}
					else if (hasYear) {
						details = details + year;
					}
					label = details + ")";
				}
				// With a title, the URI is appended after a space only when the item asks for it;
				// without a title, the URI alone is used regardless of showsUri.
				if (item.showsUri()) {
					if (label.length() > 0) {
						label = label + " ";
					}
					label = label + item.getUri();
				}
			}
			else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					label = item.getUri();
				}
				else {
					label = "";
				}
			}
		}
		else {
			label = "";
		}
		// An empty label stays empty; any other passes through the listening_to format.
		return label.length() == 0 ? "" : getString(R.string.listening_to, label);
	}

	/**
	 * Checks run in order: external storage mounted, a playlist, a valid index, not a live stream,
	 * and telephony for the ringtone type. Each failure shows a toast. Success hands the item,
	 * playlist folder and type to SetRingtoneService, whose result broadcasts the ringtone
	 * receiver matches.
	 */
	private void setAsRingtone(int trackIndex, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent serviceIntent = new Intent(this, SetRingtoneService.class);
						serviceIntent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_ITEM", item);
						serviceIntent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						serviceIntent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_TYPE", type);
						startService(serviceIntent);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON playlist, sending minLoadAge as
	 * MAX_AGE_MILLISECS; callers pass 86400000 (24 hours) or 0. The outcome arrives in the
	 * playlist receiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void refreshPlaylist(long minLoadAge) {
		Intent serviceIntent = new Intent("com.mivorio.dev315366.app339857.Radio57094.PlaylistManager.action.LOAD", null, this, Radio57094_PlaylistManager.class);
		serviceIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57094_playlist.json");
		serviceIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.MAX_AGE_MILLISECS", minLoadAge);
		startService(serviceIntent);
	}
	
	/**
	 * Expansion runs in the playlist manager service. The empty playlist built here is published
	 * through the static current-playlist slot before the service starts. The receiver takes the
	 * expanded result from the same slot on PLAYLIST_EXPANDED.
	 */
	final void expandPlaylist() {
		Intent serviceIntent = new Intent("com.mivorio.dev315366.app339857.Radio57094.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio57094_PlaylistManager.class);
		// This local shadows the field, so the activity keeps its old playlist until the receiver
		// swaps the result in.
		Playlist playlist = new PlaylistBuilder(this)							
								.setPath("Radio57094/radio_playlist_339857_315366_57094")
								.setLoadMode(PlaylistLoadMode.AUTOMATIC)
								.setPlaylistMode(getPlaylistMode())
								.setRepeatMode(RepeatMode.OFF)
								.setOwner(getClass().getName())
								.build();
		if (playlist != null) {
			Radio57094_PlaylistManager.setCurrentPlaylist(playlist);
			serviceIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILES_RES_ID", R.array.Radio57094_track_files);
			serviceIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio57094_track_titles);
			serviceIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio57094_track_descriptions);
			serviceIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio57094_track_types);
			serviceIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57094_playlist.json");
			serviceIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(serviceIntent);
			showRefreshProgress();			
		}
		else {
			// Without a built playlist, the list is rebound to the current playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}		
	}

	/**
	 * Binds the current playlist to the list: the first call creates the PlaylistAdapter, and
	 * later calls swap its playlist. The argument only gates the work; scroll restoring uses
	 * getListView().
	 */
	void updateListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio57094));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
	
			// Restores the position savePlaybackState stored. For example, listIndex 12 and
			// listTop -30 put row 12 at the top, 30 pixels above the list's edge.
			SharedPreferences sharedPrefs = getPreferences(MODE_PRIVATE);
			if (sharedPrefs != null) {
				int listIndex = sharedPrefs.getInt("listIndex", 0);
				int listTop = sharedPrefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// One-shot autoplay of track 0: it runs when the service is stopped, or when it is
			// paused and holds a different playlist. It needs both a playlist
			// and a service; without them restorePending stays set for a later call.
			if (restorePending && playlist != null && audioService != null) {
				boolean isPlaylistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isPlaylistLoaded)) {
					playTrack(0);
				}
				restorePending = false;
			}
		}
	}
	
	/**
	 * Applies the mode to both the activity's and the service's playlists and persists it as
	 * PLAYLIST_MODE, which getPlaylistMode reads first. commit writes synchronously, and a null or
	 * empty message shows no toast.
	 */
	private void setShuffleMode(PlaylistMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(mode);
		}
		SharedPreferences pref = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor e = pref.edit();
			if (e != null) {
				e.putString("PLAYLIST_MODE", mode.name());
				e.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}		
	}

	/**
	 * Works like setShuffleMode, except that the service gets the mode through its own
	 * setRepeatMode. The REPEAT_MODE key feeds getRepeatMode and the repeat toggle in onClick.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences pref = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor e = pref.edit();
			if (e != null) {
				e.putString("REPEAT_MODE", mode.name());
				e.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}		
	}

	/**
	 * One Toast is reused, so quick successive messages replace its text instead of queueing new
	 * toasts.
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
	 * Pause shows only when playing is true and the service holds this playlist; in every other
	 * case Play shows. Buttons missing from the layout are skipped.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean isPlaylistActive = playing && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaylistActive) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaylistActive) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	boolean isTrackCached(String uri) {
		// False without a bound cache service or a non-empty URI; otherwise true when a file
		// exists at the path the cache service maps the URI to.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
	}
	
	/**
	 * Precondition: the list adapter is set, since the item is read from it. Auto-resume is
	 * switched off, then the service gets the whole playlist and a play Intent carrying the index.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setAutoResume(false);

			Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			serviceIntent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", position);
			startService(serviceIntent);
			// Dropping the cached title view makes the next updateNowPlaying look it up and take
			// the title from the service.
			trackTitleView = null;
			// Binds if not bound yet; when already bound, the controls are refreshed right away.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateNowPlaying();
			}			
		}
	}

	// Carries the track position and playback state of the service's playlist over to the given playlist.
	void restorePlaylistState(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// If the service's playlist matches the current one, the index search is skipped
				// and only the playback state is copied.
				if (!servicePlaylist.matches(playlist)) {
					// A different playlist altogether returns early, so the service keeps its own
					// playlist.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int trackIndex = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only when its item is the service's current
					// item. Otherwise the current item is looked up in the new playlist, first as
					// an item and then by URI. For example, if that track sits at index 5 in the
					// new list, indexOf returns 5.
					if (trackIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = newPlaylist.indexOf(currentItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							trackIndex = -1;
						}
					}
					// A -1 from both lookups leaves the new playlist's position unchanged.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Reached whenever both are non-null and there was no early return, including when the
			// service had no playlist.
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	void stopProgressTicker() {
		// Does nothing until currentTimeView has been looked up; after stopping, the time view is
		// forced visible.
		if (progressTicker != null && currentTimeView != null) {
			progressTicker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startProgressTicker() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}

	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	RepeatMode getRepeatMode() {
		// Defaults to OFF; a stored name that is no RepeatMode constant makes valueOf throw
		// IllegalArgumentException.
		return RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}
	
	void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Any type other than ringtone, notification or alarm throws IllegalArgumentException;
	 * setAsRingtone is only called with these three.
	 */
	private String getTypeLabel(int type) {
		String label;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				label = getString(R.string.ringtone);
				break;
				
			case RingtoneManager.TYPE_NOTIFICATION:
				label = getString(R.string.notification_sound);
				break;

			case RingtoneManager.TYPE_ALARM:
				label = getString(R.string.alarm_sound);
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}

	void setTrackTitle(String title) {
		// statusText is stored even when the view is missing, so onSaveInstanceState still keeps
		// it.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Precedence runs from the saved PLAYLIST_MODE, to the activity's playlist, to the service, to
	 * SEQUENTIAL. Once setShuffleMode has run, the saved value decides.
	 */
	final PlaylistMode getPlaylistMode() {
		String savedMode = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			}
			else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Records the first visible row and its top offset for updateListView, plus the player state
	 * and current index when a playlist exists. With no child views the offset is 0.
	 */
	private void savePlaybackState() {
		ListView listView = getListView();
		int listIndex = listView.getFirstVisiblePosition();
		View intialView = listView.getChildAt(0);
		int listTop = intialView == null ? 0 : intialView.getTop();
		SharedPreferences sharedPrefs = getPreferences(MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor edit = sharedPrefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", listIndex);
				edit.putInt("listTop", listTop);
				if (playlist != null) {
					edit.putString("playerState", playlist.getPlayerState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}

	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// Telephony is assumed when no TelephonyManager is returned; only PHONE_TYPE_NONE counts
		// as none.
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Text priority: while the service is active, its now-playing text (unless empty or no_track)
	 * plus the item URI when shown. Otherwise it is the label of the playlist's current item. If
	 * the text is still empty, it is listening_to with the app title.
	 */
	private Intent createShareIntent() {
		String text = "";
		if (audioService != null && audioService.isActive()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
			}
		}
		else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				text = buildTrackLabel(playlist.getCurrentItem());
			}
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to, MenuHelper.getTitle(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	/**
	 * Without the menu item, the request is remembered in progressVisible and applied by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressVisible = false;
		}
		else {
			progressVisible = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressVisible = false;
	}

	/**
	 * Acts only when the service holds this playlist. The title is refreshed only after the title
	 * view reference was dropped, as playTrack and onStop do. A position of -1 shows 0:00, and
	 * positionUpdater is scheduled one second later while playing.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.isActive()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int seekPosition = audioService.getPosition();
				if (seekPosition != -1) {
					setCurrentTime(TimeFormatter.format(seekPosition));
				}
				else {
					setCurrentTime("0:00");
				}
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(positionUpdater, 1000);
				}
			}
			else {
				setCurrentTime("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Publishes the playlist through the manager's static slot before starting the save, since the
	 * Intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent serviceIntent = new Intent("com.mivorio.dev315366.app339857.Radio57094.PlaylistManager.action.SAVE", null, this, Radio57094_PlaylistManager.class);
		serviceIntent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57094_playlist.json");
		Radio57094_PlaylistManager.setCurrentPlaylist(playlist);
		startService(serviceIntent);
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

	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			// Play resends the playlist and starts the current index, or 0 when there is no
			// playlist.
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					serviceIntent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					serviceIntent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 3);
					startService(serviceIntent);
				}
			}
			else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
			}
			else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
			}
			else if (viewId == R.id.prev) {
				// When the service plays this playlist, the service changes track; otherwise only
				// the playlist's position moves and the list redraws.
				if (isPlayingThisPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (viewId == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (viewId == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				}
				else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			}
			else if (viewId == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, reading the same key
				// getRepeatMode reads.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Item ids are list positions, as onCreateContextMenu adds them, and the offset turns them
		// into playlist indices. Handled groups return true even when their gate is off, and
		// unmatched groups fall through to super.
		int index = item.getItemId();
		if (index != -1) {
			index += playlistOffset;
			switch (item.getGroupId()) {
				case 1:
					if (ringtoneAllowed) {
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					return true;
		
				case 2:
					if (notificationAllowed) {
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					return true;

				case 3:
					if (alarmAllowed) {
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					return true;

				case 4:
					if (shareAllowed) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem currentItem = playlist.getItem(index);
							if (currentItem != null) {
								String text = buildTrackLabel(currentItem);
								if (text.length() == 0) {
									text = getString(R.string.listening_to, MenuHelper.getTitle(this, themeId));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, text);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					return true;

				// Remembers the item and opens dialog 3, whose onPrepareDialog starts the detail
				// fetch.
				case 6:
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null) {
							item2.getSource().isLiveStream();
						    gettingTrackInfoItem = item2;
							showDialog(3);
						}
					}
					return true;
					
				// Groups 11 and 12 download a downloadable, non-live item, with autoplay true and
				// false. Without a bound cache service, the request goes through a DOWNLOAD Intent
				// instead.
				case 11:
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null && item2.isDownloadable() && !item2.getSource().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(item2.getUri(), false, true);
							}
							else {
								Intent serviceIntent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								serviceIntent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", item2.getUri());
								serviceIntent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", true);
								startService(serviceIntent);
							}
						}
					}
					return true;

				case 12:
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null && item2.isDownloadable() && !item2.getSource().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(item2.getUri(), false, false);
							}
							else {
								Intent serviceIntent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								serviceIntent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", item2.getUri());
								serviceIntent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", false);
								startService(serviceIntent);
							}
						}
					}
					return true;

				// Cancelling needs the bound cache service; there is no Intent route here.
				case 13:
					if (playlist != null && cacheService != null) {
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null) {
							cacheService.cancelDownload(item2.getUri());
						}
					}
					return true;

				case 14:
					playTrack(index);
					return true;

				case 15:
					playTrack(index);
					return true;

				// Pause (16) and stop (17) act only when this row is the current track of the
				// playlist the service holds.
				case 16:
					if (audioService != null) {
						boolean isPlaylistActive = false;
						if (playlist != null) {
							isPlaylistActive = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						}
						if (isPlaylistActive) {
							audioService.syncPlaylist();
							audioService.setAutoResume(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					return true;

				case 17:
					if (audioService != null) {
						boolean isPlaylistActive = false;
						if (playlist != null) {
							isPlaylistActive = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						}
						if (isPlaylistActive) {
							audioService.syncPlaylist();
							audioService.setAutoResume(false);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					return true;

				// For the active row, the player is released before its cached progress is reset
				// to 0; other rows only get the reset. The list redraws only if something changed.
				case 18:
					if (audioService != null && playlist != null) {
						boolean isPlaylistActive = false;
						isPlaylistActive = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						boolean updated = false;
						if (isPlaylistActive) {
							audioService.syncPlaylist();
							audioService.setAutoResume(false);
							audioService.releasePlayer();
							updated = true;
							if (cacheService != null) {
								cacheService.setProgress(playlist.getUriAt(index), 0);
							}
						}
						else if (cacheService != null) {
							cacheService.setProgress(playlist.getUriAt(index), 0);
							updated = true;
						}
	
						if (updated) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					return true;

				// Deletes the cached file directly, or through a DELETE Intent when no cache
				// service is bound.
				case 19:
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null) {
							if (cacheService != null) {
								cacheService.deleteCachedFile(item2.getUri());
							}
							else {
								Intent serviceIntent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								serviceIntent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", item2.getUri());
								startService(serviceIntent);
							}
						}
					}
					return true;
				}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The controls layout is inflated into the stub; NO_ID lets the inflated view keep the id
		// from its own layout.
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			controlsStub.setInflatedId(ViewStub.NO_ID);
			View controlsView = controlsStub.inflate();
			if (controlsView == null) {
				controlsStub.setVisibility(View.GONE);
			}
			else {
				TextView tempTitle = controlsView.findViewById(R.id.track_title);
				if (tempTitle != null) {
					// parseColor throws IllegalArgumentException for an unparsable string; the
					// title then keeps its layout color.
					try {
						tempTitle.setTextColor(Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {
						// Ignore an invalid color.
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

		if (themeId == -1) {
			themeId = MenuHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, screenSettings.get(this, "list"));
			MenuHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio57094_background_image);
		}
		View frostedView = findViewById(R.id.background_frosting);
		if (frostedView != null) {
			// ARGB with alpha 0x7f, so the gray layer is about half transparent over the
			// background image.
			frostedView.setBackgroundColor(0x7f333333);
		}

		boolean restoreListPosition = false;
		
		// Restores dialog, title and refresh state after recreation; restoreListPosition is true
		// when a track-info fetch or dialog was in progress.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			restoreListPosition = gettingTrackInfoItem != null || showingTrackInfo;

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
			progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}		
		restorePending = false;
		// When the manager is idle, an expandable playlist is loaded through it and the list fills
		// in on the broadcast. A plain playlist is built from the resource arrays and bound at
		// once.
		if (!Radio57094_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio57094_track_types, R.array.Radio57094_track_files); 
			if (playlistExpandable) {
				needRefreshAction = true;
				// A normal start accepts a saved playlist up to 86400000 ms (24 hours) old; a
				// restored track-info state passes 0 instead.
				refreshPlaylist(!showingTrackInfo && !restoreListPosition ? 86400000L : 0L);
			}
			else {
				playlist = new PlaylistBuilder(this)							
						.setPath("Radio57094/radio_playlist_339857_315366_57094")
						.setTracks(this, R.array.Radio57094_track_files, R.array.Radio57094_track_titles, R.array.Radio57094_track_descriptions, R.array.Radio57094_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				updateListView(listView);
			}
		}
		else {
			// While the manager is busy, the flags are computed only on a fresh start, since
			// otherwise they came from the Bundle; an ongoing expansion shows the spinner.
			if (savedInstanceState == null) {
				needRefreshAction = Playlist.isExpandable(this, R.array.Radio57094_track_types, R.array.Radio57094_track_files);
				playlistExpandable = needRefreshAction;
			}
			if (Radio57094_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		ActivityHook.attach(this);

		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The menu items carry the list position, not the playlist index, because
		// onContextItemSelected adds the offset itself.
		int index = info.position + playlistOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// Ringtone also needs telephony, matching the check in setAsRingtone.
			if (ringtoneAllowed && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		ProgressDialog progressDialog;
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;

		case 2:
			// The view is kept so that onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new Radio57094TrackInfoOkListener(this))
				.setOnCancelListener(new Radio57094TrackInfoCancelListener(this))
				.create();
			break;
			
		// Dialog 3 only shows progress; the fetch itself starts in onPrepareDialog.
		case 3:
			progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Radio57094ProgressCancelListener(this));
			break;
			
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareEnabled) {
			MenuItem shareMenu = menu.findItem(R.id.share);
			if (shareMenu != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)shareMenu.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");
				// The share Intent is built once, when the menu is created, from the playback
				// state at that moment.
				actionProvider.setShareIntent(createShareIntent());
			}
		}
		else {
			MenuItem shareMenu = menu.findItem(R.id.share);
			if (shareMenu != null) {
				menu.removeItem(R.id.share);
			}
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh action stays only when needed; a spinner requested before the menu existed
		// is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressVisible) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		boolean value = super.onCreateOptionsMenu(menu);
		return value;
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		AudioService service = audioService;
		// Cancels the detail fetch and drops the references to the service and to the background
		// image's drawables.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfoItem = null;
		
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int index = position + playlistOffset;
		// Negative indices are ignored.
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			}
			handled = true;
			break;

		case R.id.refresh:
			// The scroll position is saved first so that updateListView can restore it once the
			// expanded playlist arrives.
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			Intent intent = createShareIntent();
			startActivity(intent);
			handled = true;
			break;
			
		// Shuffle items leave handled false, so MenuHelper and super still get the item.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			break;
			
		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			break;
			
		// Repeat items count as handled only when a playlist exists.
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
			
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		
		if (handled || MenuHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
			return true;
		}
		return false;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Scroll and track position are written on every pause, so updateListView finds them
		// later.
		savePlaybackState();
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 fills each section (artist, album, year, shoutcast, description) the same way:
		// heading, line and text show only for a non-empty value and are hidden otherwise.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleTextView = trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);
					}
					else {
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView textView = trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);					
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);					
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);					
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);					
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);					
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);					
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);					
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);					
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							final ScrollView finalScrollView = scrollView;
							// ScrollToEnd is posted to the scroll view's queue, so it runs after
							// this method has set the text.
							scrollView.post(new ScrollToEnd(this, finalScrollView));
						}
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);					
					}
				}
			}
		}
		else if (id == 3) {
			final AudioItem item = gettingTrackInfoItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					gettingTrackInfoItem = item;
					StreamStatsCallbackAlt statsCallback = new StreamStatsCallbackAlt(this, item);
					ArtTask artTask = new ArtTask(statsCallback);
					trackInfoTask = artTask;
					artTask.execute(item.getUri());
				}
				else {
					gettingTrackInfoItem = item;
					Radio57094TrackInfoCallback trackInfoCallback = new Radio57094TrackInfoCallback(this, item);
					if (item.isAsset()) {
						MetadataTask mainTask = new MetadataTask(trackInfoCallback); 
						trackInfoTask = mainTask;
						try {
							String realFilename = item.getUri();
							// Asset paths get the playlist folder as a prefix when there is one;
							// for example, folder music and URI a.mp3 open music/a.mp3.
							String playlistDirectory = playlist != null ? playlist.getFolder() : null;
							if (playlistDirectory != null && !"".equals(playlistDirectory)) {
								realFilename = playlistDirectory + "/" + realFilename;
							}
							mainTask.execute(getAssets().openFd(realFilename));
						}
						catch (IOException e1) {
							e1.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoFailedRunnable(this, item));
							}
						}
					}
					else {
						FileTrackInfoTask mainTask = new FileTrackInfoTask(trackInfoCallback); 
						trackInfoTask = mainTask;
						mainTask.execute(item.getUri());
					}
				}
			}
			else {
				// With no item to fetch, the no-info runnable is posted instead.
				if (handler != null) {
					handler.post(new NoTrackInfoRunnable(this));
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
		// Only expandable playlists are re-synced. An EXPANDED status runs the expansion again, a
		// SAVED one reloads with the 24-hour limit, and other statuses do nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio57094_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				refreshPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The saved list state is applied once and dropped, so later resumes keep the current
		// scrolling.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change before the instance is retained.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (gettingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		}
	    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
	    // The dialog's scroll offset is written only while the dialog is showing; onCreate
	    // otherwise falls back to 0.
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
		outState.putBoolean("StartProgressWhenActionReady", progressVisible);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	  }
	 
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), themeId);
		playbackSource = PodcastPreferences.getPlayMode(this);
		
		// Bind to the audio service.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent startIntent = new Intent("com.mivorio.dev315366.app339857.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 3);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Register receivers.
		if (audioServiceReceiver == null) {
			IntentFilter receiverFilter = new IntentFilter("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED");
			receiverFilter.addAction("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED");
			receiverFilter.addAction("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED");
			receiverFilter.addAction("com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED");
			receiverFilter.addAction("com.mivorio.dev315366.app339857.broadcast.ERROR");
			receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio57094$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, receiverFilter);		
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter receiverFilter = new IntentFilter("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET");
			receiverFilter.addAction("com.mivorio.dev315366.app339857.SetRingtoneService.ERROR");
			receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio57094$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, receiverFilter);		
			}
		}
		if (playlistReceiver == null) {
			IntentFilter receiverFilter = new IntentFilter("com.mivorio.dev315366.app339857.Radio57094.PlaylistManager.broadcast.PLAYLIST_LOADED");
			receiverFilter.addAction("com.mivorio.dev315366.app339857.Radio57094.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			receiverFilter.addAction("com.mivorio.dev315366.app339857.Radio57094.PlaylistManager.broadcast.PLAYLIST_SAVED");
			receiverFilter.addAction("com.mivorio.dev315366.app339857.Radio57094.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			receiverFilter.addAction("com.mivorio.dev315366.app339857.Radio57094.PlaylistManager.broadcast.ERROR");
			receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio57094$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, receiverFilter);		
			}
		}

		// Refreshes the controls in case the service is already bound and playing this playlist.
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves an expandable playlist unless the manager is already saving.
		if (playlistExpandable && !Radio57094_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Unbinds even if the connection has not completed yet, then clears both flags.
		if (serviceBound || serviceBinding) {
			unbindService(audioConnection);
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
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Cached views are dropped so they are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

}
