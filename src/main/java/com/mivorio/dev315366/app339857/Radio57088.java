/*
 * Drives a list screen for one radio playlist: it shows the tracks, sends play, pause, stop, skip
 * and mode commands to a bound AudioService as intents, and offers per-track long-press actions
 * for caching, sharing, track info and setting device sounds. The playlist is either built
 * straight from resource arrays or, when expandable, loaded or expanded by
 * Radio57088_PlaylistManager, whose replies come back as broadcasts to
 * Radio57088PlaylistManagerReceiver. Playback changes reach the screen through
 * Radio57088AudioServiceReceiver, which calls the package-private methods here. The receivers are
 * registered in onStart and unregistered in onStop, so their broadcasts arrive only between those
 * two calls. Shuffle and repeat choices are stored in shared preferences so the service, the
 * receivers and later launches read the same values.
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
import android.widget.ListAdapter;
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

public class Radio57088 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Shared by every instance; onCreate asks it for the "list" entry passed to the action bar
	 * setup.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	AudioService audioService;
	private Radio57088AudioServiceReceiver audioServiceReceiver;
	boolean cacheBound;
	AudioCacheService cacheService;
	private Radio57087CacheRefreshTask cacheRefreshTask;
	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose info is being fetched; set before dialog 3 opens, saved under GettingTrackInfo
	 * so a recreated activity knows a fetch was under way, and cleared when the asset cannot be
	 * opened or the activity is destroyed.
	 */
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * True when the resource arrays describe a playlist that the manager service must expand; it
	 * decides whether onRestart reloads and whether onStop saves.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, the next refreshList starts track 0 if the service is stopped or busy with another
	 * playlist; onCreate always starts it cleared.
	 */
	boolean pendingSync;
	private boolean retainingInstance;
	/**
	 * ListView scroll state taken in onRestoreInstanceState and applied once in onResume, then
	 * dropped.
	 */
	private Parcelable listState;
	private MenuItem refreshItem;
	/**
	 * Remembers that the refresh spinner should appear once the refresh menu item exists;
	 * onCreateOptionsMenu replays it, and it is saved across recreation.
	 */
	private boolean refreshProgressPending;
	/**
	 * Keeps the refresh item in the options menu; it is set only on the expandable-playlist paths
	 * of onCreate.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	Playlist playlist;
	PendingTask backgroundTask;
	SeekBar seekBar;
	TextView timeCurrentView;
	String statusText;
	private Radio57088SetRingtoneReceiver ringtoneReceiver;
	/**
	 * -1 means not resolved yet; onCreate then asks MenuHelper for the theme.
	 */
	int themeId = -1;
	/**
	 * Added to a list row position to get the playlist index, in list clicks and in both
	 * context-menu methods.
	 */
	private int listOffset;
	private Radio57088PlaylistManagerReceiver playlistManagerReceiver;
	private PlaybackSource playbackSource = PlaybackSource.STREAM;
	private TextView trackTitleView;
	private Toast toast = null;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private static boolean debugEnabled = true;
	boolean audioConnected = false;
	/**
	 * Together with audioConnected this stops a second bindService while one is outstanding and
	 * tells onStop whether unbindService is needed.
	 */
	private boolean bindPending = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	boolean blinkVisible = false;
	private final Handler handler = new Handler();
	/**
	 * -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation = -1;
	private ServiceConnection audioConnection = new Radio57088PlaybackServiceConnection(
			this);
	private ServiceConnection cacheConnection = new Radio57088CacheServiceConnection(
			this);
	/**
	 * Drives the paused-state blink of the time display through Radio57088VisibilityBlinker;
	 * blinkTimeDisplay starts it and showTimeDisplay stops it.
	 */
	ProgressTicker progressTicker = new ProgressTicker(
			new Radio57088VisibilityBlinker(this));
	Runnable progressUpdater = new Radio57088ProgressUpdater(this);

	// Members the helpers reach through these bridges (Radio57096 and Radio57101 name them by their jobs).
	static String formatTime(int position) { return TimeFormatter.format(position); }
	static boolean hasCachedCopy(Radio57088 radio, String uri) { return radio.isCached(uri); }
	static boolean updatePositionTimer() { return true; }
	static void clearPendingTrack(Radio57088 radio) { radio.trackInfoItem = null; }
	static boolean autoResume() { return false; }
	static void resetTrackInfoScroll(Radio57088 radio) { radio.trackInfoScrollY = 0; }
	static void clearTrackInfoTask(Radio57088 radio) { radio.trackInfoTask = null; }
	static void showElapsedTime(Radio57088 radio, String s) { radio.setTimeText(s); }
	static void startTimeBlink(Radio57088 radio) { radio.blinkTimeDisplay(); }
	static void playFirstTrack(Radio57088 radio) { radio.playFromIndex(0); }
	static void clearPendingRefresh(Radio57088 radio) { radio.pendingSync = false; }
	static void clearPendingTask(Radio57088 radio) { radio.backgroundTask = null; }

	/**
	 * Builds the "listening to" text for an item, e.g. title "Song", artist "A", no album, year
	 * "1999" gives "Song (A, 1999)". A non-empty result passes through R.string.listening_to; a
	 * null track gives "".
	 */
	private String describeItem(AudioItem track) {
		String text;
		if (track != null) {
			text = track.getTitle();
			if (text != null && text.length() > 0) {
				String artist = track.getArtist();
				String album = track.getAlbum();
				String year = track.getYear();

				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasArtist || hasAlbum || hasYear) {
					text += " (";
					if (hasArtist) {
						text += artist;
						if (hasAlbum) {
							text += ", " + album;
						}

						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasAlbum) {
						text += album;

						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasYear) {
						text += year;
					}

					text += ")";
				}

				// The URI is appended after a space only in the titled branch, giving the
				// bracketed text followed by the URI; an untitled track already uses the URI as
				// its whole text.
				if (track.showsUri()) {
					if (text.length() > 0) {
						text += " ";
					}

					text += track.getUri();
				}
			} else {
				// Without a title the URI stands alone; a null or empty URI leaves the text empty.
				text = track.getUri();
				if (text != null && text.length() > 0) {
					text = track.getUri();
				} else {
					text = "";
				}
			}
		} else {
			text = "";
		}
		// Empty text is returned unwrapped so callers can test length() and fall back to the app
		// title.
		text = text.length() == 0 ? "" : getString(R.string.listening_to, text);
		return text;
	}

	/**
	 * Validates, then hands the chosen track to SetRingtoneService: external storage must be
	 * mounted, a playlist must exist, location must be a valid index, live streams are refused and
	 * ringtones are refused where the phone type is NONE. Each refusal shows a long toast; on
	 * success the service gets the item, the playlist folder and the sound type, and its outcome
	 * arrives as a broadcast to Radio57088SetRingtoneReceiver.
	 */
	private void setAsSound(int location, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(location)) {
					item = playlist.getItem(location);
				}

				if (item != null) {
					if (item.getSource().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										typeLabel(type)), Toast.LENGTH_LONG)
								.show();
					} else if (!isPhone() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent svc = new Intent(this, SetRingtoneService.class);
						svc.putExtra(
								"com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_ITEM",
								item);
						svc.putExtra(
								"com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						svc.putExtra(
								"com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_TYPE",
								type);

						startService(svc);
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
							typeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks Radio57088_PlaylistManager to load the saved playlist file no older than maxAgeMillis;
	 * the answer is a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the receiver expands
	 * from resources on the latter. Callers pass 86400000 ms (24 hours), or 0 when onCreate finds
	 * track info pending.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		String name = "Radio57088_playlist.json";
		Intent intent = new Intent(
				"com.mivorio.dev315366.app339857.Radio57088.PlaylistManager.action.LOAD",
				null, this, Radio57088_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME",
				name);
		intent.putExtra(
				"com.mivorio.dev315366.app339857.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
	}

	/**
	 * Binds the playlist to the list: the first call creates a PlaylistAdapter, later calls swap
	 * the playlist into the existing one. It then restores the spot saved by saveListPosition,
	 * e.g. listIndex 12 and listTop -30 put row 12 thirty pixels above the top edge. A null view
	 * does nothing.
	 */
	void refreshList(ListView view) {
		if (view != null) {
			ListAdapter adapter = getListAdapter();
			if (adapter == null) {
				PlaylistAdapter pa = new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio57088);
				setListAdapter(pa);
			} else {
				PlaylistAdapter pa = (PlaylistAdapter) adapter;
				if (pa != null) {
					pa.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int savePosition = prefs.getInt("listIndex", 0);
				int saveTop = prefs.getInt("listTop", 0);
				ListView lv = getListView();
				lv.setSelectionFromTop(savePosition, saveTop);
			}

			// A pending sync starts track 0 only when the service is stopped or active on another
			// playlist, so a track already running from this playlist is left alone; if the
			// playlist or service is missing the flag stays set for a later call.
			if (pendingSync && playlist != null && audioService != null) {
				boolean activePlaylist = playlist
						.isSamePlaylist(audioService.getPlaylist());

				if (audioService.isStopped() || (audioService.isActive() && !activePlaylist)) {
					playFromIndex(0);
				}

				pendingSync = false;
			}
		}
	}

	/**
	 * Applies the mode to both the activity's playlist and the service's, then stores its name as
	 * PLAYLIST_MODE, which currentPlaylistMode reads before anything else. commit writes
	 * synchronously, so the value is stored before the toast. A null or empty message, as passed
	 * from the options menu, shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist pl = null;
		if (audioService != null) {
			pl = audioService.getPlaylist();
		}
		if (pl != null) {
			pl.setPlaylistMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Same pattern for repeat: service and playlist first, then REPEAT_MODE in shared preferences,
	 * which the repeat indicator click and the playlist manager receiver read back when a loaded
	 * playlist is installed.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Reuses one Toast, so rapid toggles replace the visible text instead of queueing a toast per
	 * click.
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
	 * Pause is shown only while playing and the service holds this activity's playlist; in every
	 * other case play is shown. Both views are looked up on first use and cached.
	 */
	void updatePlayButtons(boolean playing) {
		boolean isPlayingPlaylist = playing && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlayingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlayingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True when the track's cached file exists on storage
	boolean isCached(String uri) {
		// False without a bound cache service or with a null or empty URI; otherwise the cache
		// service maps the URI to a path and that file is checked.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getPath(uri)).exists();
	}

	/**
	 * Moves the playlist cursor to index, hands the playlist to the service and starts it with a
	 * play intent carrying TRACK_INDEX, with auto-resume turned off. The item is read from the
	 * list adapter, so the adapter must already be set; nothing is sent when that item or the
	 * service is null.
	 */
	void playFromIndex(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setAutoResume(false);

			Intent intent = new Intent(audioService.getPlayAction(), null,
					Radio57088.this, audioService.getClass());
			intent.putExtra(
					"com.mivorio.dev315366.app339857.extra.TRACK_INDEX", index);
			startService(intent);
			// Dropping the cached title view makes refreshPlaybackUi rewrite the title, since it
			// sets the title only while this reference is null.
			trackTitleView = null;

			// Before the connection is up, the play intent is also used to bind and bindPending
			// keeps onStart from binding again; once connected, the UI is refreshed at once.
			if (!audioConnected) {
				bindPending = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	// Hands the loaded playlist to the audio service, keeping its current track
	void syncServicePlaylist(Playlist newPlaylist) {
		// When the service holds a playlist that neither matches the activity's nor is the same
		// playlist as newPlaylist, the method returns and the service keeps its own. Otherwise the
		// playing track is located in newPlaylist: the service's index is kept if it still points
		// at the playing item, else the item is searched by equality and then by URI. For example,
		// service index -1 with the playing URI at position 2 of newPlaylist makes 2 the current
		// index; an index that stays -1 is not applied.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				if (!servicePlaylist.matches(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1
							|| !AudioItem.isSameItem(
									servicePlaylist.getItem(trackIndex),
									audioService.getCurrentItem())) {
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							trackIndex = newPlaylist.indexOf(currentTrack);
							if (trackIndex == -1) {
								// Tracks may have the same title - try file
								// match instead
								trackIndex = newPlaylist.indexOfUri(currentTrack
										.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}

				// The playback state is copied whenever the service has a playlist and no early
				// return happened, including when it already matches the activity's playlist.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Only the three RingtoneManager types have labels; any other value throws
	 * IllegalArgumentException. It feeds only the refusal toasts in setAsSound.
	 */
	private String typeLabel(int type) {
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

	/**
	 * statusText keeps the title even when the view is missing, so it can be saved in instance
	 * state and compared with the no_track text by the audio receiver.
	 */
	void setTrackTitle(String text) {
		statusText = text;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Publishes a playlist built from path and modes only through
	 * Radio57088_PlaylistManager.setCurrentPlaylist and asks the service to EXPAND it from the
	 * four resource arrays, saving to the playlist file afterwards. The refresh spinner stays
	 * until Radio57088PlaylistManagerReceiver sees PLAYLIST_EXPANDED or ERROR_EXPANDING. If the
	 * builder yields null, a toast is shown and the list is redrawn with whatever playlist is
	 * present.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev315366.app339857.Radio57088.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio57088_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this)
				.setPath("Radio57088/radio_playlist_339857_315366_57088")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(currentPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName()).build();
		if (playlist != null) {
			Radio57088_PlaylistManager.setCurrentPlaylist(playlist);

			intent.putExtra(
					"com.mivorio.dev315366.app339857.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio57088_track_files);
			intent.putExtra(
					"com.mivorio.dev315366.app339857.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio57088_track_titles);
			intent.putExtra(
					"com.mivorio.dev315366.app339857.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio57088_track_descriptions);
			intent.putExtra(
					"com.mivorio.dev315366.app339857.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio57088_track_types);
			intent.putExtra(
					"com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME",
					"Radio57088_playlist.json");
			intent.putExtra(
					"com.mivorio.dev315366.app339857.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);

			startService(intent);
			showRefreshProgress();
		} else { // Error
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * The saved PLAYLIST_MODE wins, and a stored name that is not a PlaylistMode constant makes
	 * valueOf throw. With nothing saved the mode comes from the activity's playlist, then the
	 * service, then SEQUENTIAL.
	 */
	final PlaylistMode currentPlaylistMode() {
		String savedMode = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its pixel top in the activity's own preferences for
	 * refreshList, e.g. row 12 scrolled 30 px up saves 12 and -30; with no child view the top is
	 * 0. Player state and current track are stored alongside when a playlist exists.
	 */
	private void saveListPosition() {
		int firstListItemPosition = getListView().getFirstVisiblePosition();
		View firstListItem = getListView().getChildAt(0);
		int top = firstListItem == null ? 0 : firstListItem.getTop();
		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstListItemPosition);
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
	 * True only when the service is bound and its playlist is the same playlist as this
	 * activity's; it does not check whether anything is playing.
	 */
	final boolean isPlayingPlaylist() {
		boolean found = false;
		if (audioService != null) {
			found = playlist != null
					&& playlist.isSamePlaylist(audioService
							.getPlaylist());
		}

		return found;
	}

	/**
	 * Stops the blink and leaves the time visible; it does nothing until the time view has been
	 * looked up by setTimeText.
	 */
	void showTimeDisplay() {
		if (progressTicker != null && timeCurrentView != null) {
			progressTicker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	private boolean isPhone() {
		boolean phone = false;
		TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (telMgr == null) {
			// Without a telephony service, treat the device as a phone.
			phone = true;
		} else {
			phone = telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return phone;
	}

	/**
	 * Picks the share text in order. When the service is active, only its now-playing text (unless
	 * it equals no_track) plus the URI for tracks that show it is used; otherwise the playlist's
	 * current item is described. An empty result from either falls back to a listening_to line
	 * with the app title, and the intent is a plain-text ACTION_SEND.
	 */
	private Intent buildShareIntent() {
		String text = "";

		if (audioService != null && audioService.isActive()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null && nowPlayingText.length() > 0
					&& !nowPlayingText.equals(getString(R.string.no_track))) {
				text = getString(
						com.mivorio.dev315366.app339857.R.string.listening_to,
						nowPlayingText);
			}
			AudioItem track = audioService
					.getCurrentItem();
			if (track != null && track.showsUri()) {
				if (text.length() > 0) {
					text += " ";
				}

				text += track.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = describeItem(playlist.getCurrentItem());
		}

		if (text.length() == 0) {
			text = getString(R.string.listening_to,
					MenuHelper.getTitle(this, themeId));
		}

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);

		return intent;
	}

	/**
	 * onCreate can run before the options menu exists, so the request is parked in
	 * refreshProgressPending and onCreateOptionsMenu calls this again.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		} else {
			refreshProgressPending = true;
		}
	}

	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Clearing the pending flag too means a spinner requested before the menu existed is not shown
	 * later.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}

		refreshProgressPending = false;
	}

	/**
	 * Redraws title, time and buttons from the service, but only when it holds this activity's
	 * playlist. A position of -1 shows 0:00, and while playing progressUpdater is posted to run
	 * one second later on the time view.
	 */
	final void refreshPlaybackUi() {
		if (audioService != null) {
			if (isPlayingPlaylist()) {
				if (audioService.isActive()) {
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						setTimeText(TimeFormatter.format(position));
					} else {
						setTimeText("0:00");
					}

					if (audioService.isPlaying() && timeCurrentView != null) {
						timeCurrentView.postDelayed(progressUpdater, 1000);
					}
				} else {
					setTimeText("0:00");
				}

				updatePlayButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * Publishes the current playlist through the manager's static slot and asks it to SAVE to the
	 * same file requestPlaylistLoad reads; the PLAYLIST_SAVED reply changes nothing here.
	 */
	final void savePlaylist() {
		String filename = "Radio57088_playlist.json";
		Intent svc = new Intent(
				"com.mivorio.dev315366.app339857.Radio57088.PlaylistManager.action.SAVE",
				null, this, Radio57088_PlaylistManager.class);
		svc.putExtra(
				"com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME",
				filename);
		Radio57088_PlaylistManager.setCurrentPlaylist(playlist);
		startService(svc);
	}

	void blinkTimeDisplay() {
		if (progressTicker != null) {
			progressTicker.start();
		}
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
	 * Handles the transport buttons and the shuffle and repeat indicators; views without a known
	 * id are ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The activity's playlist is handed over before the play intent, so the
					// service plays this list from its current index, or index 0 without a
					// playlist.
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();

					Intent intent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					int index = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra(
							"com.mivorio.dev315366.app339857.extra.TRACK_INDEX",
							index);
					intent.putExtra(
							"com.mivorio.dev315366.app339857.extra.PLAYER_TYPE",
							3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service holds this playlist, skipping goes to the service; otherwise
				// only the playlist cursor moves and the list is redrawn, with nothing played. The
				// same split applies to next below.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else { // Error
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else { // Error
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Clicking the shuffle element toggles between shuffle and
				// sequential order
				if (currentPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Clicking the repeat mode element cycles through repeat off,
				// repeat one, and repeat all
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(
						"com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				// The next mode comes from the stored REPEAT_MODE, not from the service: OFF goes
				// to ONE_TRACK, ONE_TRACK to ALL_TRACKS and ALL_TRACKS back to OFF, and with
				// nothing stored it starts from OFF.
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Maps the menu item back to a track: the item id carries the row position and the group id
	 * the action, so which = listOffset + id, e.g. listOffset 2 and row 3 give track 5. Known
	 * groups return true even when their enabled flag blocks the action; unknown groups and items
	 * with id -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int id = item.getItemId();
		if (id != -1) {
			int which = listOffset + id;
			int option = item.getGroupId();
			switch (option) {
			case 1: // Ringtone
				if (ringtoneEnabled) {
					setAsSound(which, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // Notification sound
				if (notificationEnabled) {
					setAsSound(which, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // Alarm sound
				if (alarmEnabled) {
					setAsSound(which, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // Share
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem ai;
						ai = playlist.getItem(which);
						if (ai != null) {
							String text = describeItem(ai);
							if (text.length() == 0) {
								text = getString(R.string.listening_to,
										MenuHelper
												.getTitle(Radio57088.this, themeId));
							}

							intent = new Intent(
									android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT,
									text);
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
			// Stores the item and opens dialog 3, whose onPrepareDialog starts the matching info
			// task.
			case 6: // Track info
				if (playlist != null) {
					AudioItem ai = playlist.getItem(which);
					if (ai != null) {
						ai.getSource().isLiveStream();
						trackInfoItem = ai;
						Radio57088.this.showDialog(3);
					}
				}
				break;
			// Cache requests use the bound cache service when present and otherwise start
			// AudioCacheService with a DOWNLOAD intent; AUTOPLAY is true here and false for plain
			// caching in group 12. Items that are not downloadable, and live streams, are skipped.
			case 11: // Cache and play
				if (playlist != null) {
					AudioItem ai = playlist.getItem(which);
					if (ai != null && ai.isDownloadable()
							&& !ai.getSource().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(ai.getUri(), false, true);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev315366.app339857.extra.FROM_URI",
									ai.getUri());
							intent.putExtra(
									"com.mivorio.dev315366.app339857.extra.AUTOPLAY",
									true);
							startService(intent);
						}
					}
				}
				break;
			case 12: // Cache
				if (playlist != null) {
					AudioItem ai = playlist.getItem(which);
					if (ai != null && ai.isDownloadable()
							&& !ai.getSource().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(ai.getUri(), false, false);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev315366.app339857.extra.FROM_URI",
									ai.getUri());
							intent.putExtra(
									"com.mivorio.dev315366.app339857.extra.AUTOPLAY",
									false);
							startService(intent);
						}
					}
				}
				break;
			// Cancelling needs the bound cache service; without it nothing happens.
			case 13: // Cancel caching
				if (playlist != null && cacheService != null) {
					AudioItem ai = playlist.getItem(which);
					if (ai != null) {
						cacheService.cancelDownload(ai.getUri());
					}
				}
				break;
			// Groups 14 and 15 both start playback at the chosen track.
			case 14: // Play
				playFromIndex(which);
				break;
			case 15: // Play
				playFromIndex(which);
				break;
			// Pause and stop act only on the track the service is currently on within this
			// playlist; other rows are ignored.
			case 16: // Pause
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService
							.getPlaylist())
							&& playlist.isCurrentIndex(which)) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);

						Intent intent = new Intent(
								audioService.getPauseAction(), null,
								Radio57088.this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17: // Stop
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService
							.getPlaylist())
							&& playlist.isCurrentIndex(which)) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);

						Intent intent = new Intent(
								audioService.getStopAction(), null,
								Radio57088.this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			// On the current track the player is released before its cache progress is reset; on
			// any other row only the progress is reset, and only with a bound cache service. The
			// list is redrawn only when one of these happened.
			case 18: // Stop and reset cache progress
				if (audioService != null && playlist != null) {
					boolean handled2 = false;
					if (playlist.isSamePlaylist(audioService
							.getPlaylist())
							&& playlist.isCurrentIndex(which)) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						audioService.releasePlayer();
						if (cacheService != null) {
							cacheService.setProgress(
									playlist.getUriAt(which), 0);
						}
						handled2 = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist
								.getUriAt(which), 0);
						handled2 = true;
					}

					if (handled2) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletion goes through the bound cache service or, without it, a DELETE intent to
			// AudioCacheService.
			case 19: // Delete cached file
				if (playlist != null) {
					AudioItem ai = playlist.getItem(which);
					if (ai != null) {
						if (cacheService != null) {
							cacheService.deleteCachedFile(ai.getUri());
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev315366.app339857.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev315366.app339857.extra.FROM_URI",
									ai.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}

			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Builds the screen, restores track-info and menu state from a saved bundle, then decides how
	 * the playlist is obtained; the service is bound later in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The controls live in a ViewStub; if inflation gives no view the stub is hidden and the
		// button lookups below find nothing.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View v = stub.inflate();
			if (v == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleTextView = (TextView) v
						.findViewById(R.id.track_title);
				if (titleTextView != null) {
					// If Color.parseColor rejects the value, the layout's default color stays.
					try {
						titleTextView.setTextColor(Color
								.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
						// Ignore
					}
				}
			}
		}

		// Only play, pause and stop get this activity as click listener here.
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

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			MenuHelper.setupActionBar(ab, false, themeHelper.get(this, "list"));

			MenuHelper.applyTheme(this, ab, themeId);
		}

		ListView lv = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(lv);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.radio57088_background_image);
		}
		View bgFrosting = findViewById(R.id.background_frosting);
		if (bgFrosting != null) {
			// ARGB value with alpha 0x7F, so about half-transparent dark grey over the background
			// image.
			bgFrosting.setBackgroundColor(0x7F333333);
		}

		// True when the saved state shows a track-info fetch or dialog in progress; it shortens
		// the playlist load age below.
		boolean pendingTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			pendingTrackInfo = trackInfoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState
					.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshProgressPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}
		pendingSync = false;
		// While the manager is still loading or expanding, no new load is requested: a fresh start
		// computes the expandable flags here, a recreated activity keeps the restored ones, and
		// the spinner is shown only for an expansion.
		if (Radio57088_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist
						.isExpandable(this, R.array.Radio57088_track_types,
								R.array.Radio57088_track_files);
			}

			if (Radio57088_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else { // Playlist not being loaded or expanded
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio57088_track_types,
					R.array.Radio57088_track_files);
			// Expandable playlists come from the saved file via the manager, with a maximum age of
			// 24 hours or 0 while track info is pending; otherwise the playlist is built directly
			// from the four resource arrays and shown at once.
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAgeMillis = 86400000; // 24 hours
				if (showingTrackInfo || pendingTrackInfo) {
					maxAgeMillis = 0;
				}
				requestPlaylistLoad(maxAgeMillis);
			} else {
				playlist = new PlaylistBuilder(this)
						.setPath("Radio57088/radio_playlist_339857_315366_57088")
						.setTracks(this, R.array.Radio57088_track_files,
								R.array.Radio57088_track_titles,
								R.array.Radio57088_track_descriptions,
								R.array.Radio57088_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(currentPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();
				refreshList(lv);
			}
		}
		// Hardware volume keys adjust the music stream on this screen.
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
	 * Builds the long-press menu for valid tracks only. Each item's group id selects the action in
	 * onContextItemSelected and its item id is the row position, not the track index; the info
	 * entry needs a non-null item and the ringtone entry also needs a phone.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int which = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(which)) {
			AudioItem ai = playlist.getItem(which);
			if (ai != null) {
				// Header title
				menu.setHeaderTitle(ai.getTitle());

				// Track info
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				// Header title
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && isPhone()) {
				// Set to ringtone
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				// Set to notification sound
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				// Set to alarm sound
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
	 * Creates dialogs by id: 0 comes from DialogFactory, 2 shows track details filled in by
	 * onPrepareDialog, and 3 is the indeterminate progress shown while a track-info task runs.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 0: {
			dialog = DialogFactory.create(this);
			break;
		}
		case 2: { // Track info
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new Radio57088DialogClickListener(this))
					.setOnCancelListener(new Radio57088DialogCancelListener(this))
					.create();
			break;
		}
		case 3: { // Getting track info
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new Radio57088LoadCancelListener(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * The share item is kept only with shareMenuEnabled and gets its intent built now. The refresh
	 * item is kept only when needRefreshAction is set, and a spinner requested earlier is applied
	 * as soon as the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		MenuItem item;

		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareMenuEnabled) {
			item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider sp = (ShareActionProvider) item
						.getActionProvider();
				sp.setShareHistoryFileName("share_history.xml");
				sp.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running track-info task and drops the service reference; the background image's
	 * drawables are detached from the view.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		AudioService service = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;

		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Rows map to tracks via listOffset; a negative result is ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = listOffset + position;
		if (index >= 0) {
			playFromIndex(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Shuffle items leave handled false, so after switching mode the item is still offered to
	 * MenuHelper and the superclass. Repeat items count as handled only when a playlist exists,
	 * and goto_current_track always shows the no-current-track toast.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop: // Stop playback
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh: // Refresh
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share: // Share the current song
			startActivity(buildShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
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
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}

		if (!handled) {
			handled = MenuHelper.handleOptionsItem(this, item)
					|| super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 * Saving the list position here lets refreshList restore it on the next creation.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		saveListPosition();
		retainingInstance = false;
	}

	/**
	 * Dialog 2 is refilled from the trackInfo fields each time it is shown; dialog 3 starts the
	 * fetch whose results fill them.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView tv = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (tv != null) {
						if (trackInfoTitle != null
								&& trackInfoTitle.length() > 0) {
							tv.setText(trackInfoTitle);
						} else {
							tv.setText(getString(R.string.track_has_no_title));
						}
					}

					View heading = trackInfoView
							.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
					// Each optional field shows its heading, divider line and text only when
					// non-empty and hides all three otherwise; the same pattern repeats for album,
					// year, shoutcast and description.
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoArtist);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					tv = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoAlbum);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					tv = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoYear);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					tv = (TextView) trackInfoView
							.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null
							&& trackInfoShoutcast.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoShoutcast);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView
							.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					tv = (TextView) trackInfoView
							.findViewById(R.id.description_text);
					if (trackInfoDescription != null
							&& trackInfoDescription.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoDescription);
							tv.setVisibility(View.VISIBLE);

							final ScrollView sv = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							if (sv != null) {
								// The scroll view gets a posted Radio57088ScrollRunnable, which
								// runs later on the UI thread once this preparation has finished.
								sv.post(new Radio57088ScrollRunnable(this, sv));
							}
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			AudioItem ai = trackInfoItem;
			if (ai != null) {
				// The info source depends on the track: live streams go to ArtTask with the URI,
				// bundled assets to MetadataTask with an opened file descriptor, and anything else
				// to FileTrackInfoTask. Each task is kept in trackInfoTask so onDestroy can cancel
				// it.
				if (ai.getSource().isLiveStream()) {
					trackInfoItem = ai;
					Radio57088MetadataCallback callback = new Radio57088MetadataCallback(
							this, ai);
					ArtTask t = new ArtTask(callback);
					trackInfoTask = t;
					t.execute(new String[] { ai.getUri() });
				} else if (ai.isAsset()) {
					trackInfoItem = ai;
					Radio57088TrackInfoCallback listener = new Radio57088TrackInfoCallback(
							this, ai);
					MetadataTask mt = new MetadataTask(listener);
					trackInfoTask = mt;
					AssetFileDescriptor desc;
					try {
						String path = ai.getUri();
						// Asset paths are relative to the playlist folder, e.g. folder music and
						// URI a.mp3 open music/a.mp3; a null or empty folder uses the URI alone.
						String folder = playlist != null ? playlist.getFolder() : null;
						if (folder != null && !"".equals(folder)) {
							path = folder + "/" + path;
						}
						desc = getAssets().openFd(path);
						mt.execute(desc);
					} catch (IOException ex) {
						// An asset that cannot be opened clears the pending fetch and posts
						// Radio57088DisplayResetter to run after this method returns.
						ex.printStackTrace();
						trackInfoTask = null;

						trackInfoItem = null;

						if (handler != null) {
							handler.post(new Radio57088DisplayResetter(
									this, ai));
						}
					}
				} else {
					FileTrackInfoTask ftit;
					trackInfoItem = ai;
					Radio57088TrackInfoCallback listener = new Radio57088TrackInfoCallback(
							this, ai);
					ftit = new FileTrackInfoTask(listener);
					trackInfoTask = ftit;
					ftit.execute(new String[] { ai.getUri() });
				}
			} else {
				// With no item to look up, Radio57088TrackInfoErrorNotifier is posted to the
				// handler.
				if (handler != null) {
					handler.post(new Radio57088TrackInfoErrorNotifier(
							this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, returning to the screen reads the manager's status: an expanded
	 * playlist is expanded again and a saved one reloaded with the 24-hour limit; other states do
	 * nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio57088_PlaylistManager
					.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(86400000L);
			}
		}
	}

	/**
	 * The saved list state is held until onResume, after the adapter from onCreate exists, and
	 * applied there once.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		Parcelable p = state.getParcelable("listState");
		listState = p;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	/**
	 * Records that a configuration change is retaining this instance; onPause clears the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Keys here mirror the reads in onCreate and onRestoreInstanceState; the track-info scroll
	 * offset is refreshed from the live view only while that dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady",
				refreshProgressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the service with a START intent unless a bind is up or outstanding, registers the
	 * three receivers, and redraws playback state. Each receiver is created only when its field is
	 * null, which onStop ensures by nulling them, so each start registers exactly one of each.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		ActionBar ab = getSupportActionBar();
		MenuHelper.updateActionBar(ab, themeId);

		playbackSource = PodcastPreferences.getPlayMode(this);

		if (!audioConnected && !bindPending) {
			bindPending = true;
			Intent intent = new Intent(
					"com.mivorio.dev315366.app339857.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra(
					"com.mivorio.dev315366.app339857.extra.PLAYER_TYPE",
					3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339857.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio57088AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app339857.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio57088SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app339857.Radio57088.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app339857.Radio57088.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app339857.Radio57088.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app339857.Radio57088.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app339857.Radio57088.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio57088PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		refreshPlaybackUi();
	}

	/**
	 * Undoes onStart: saves an expandable playlist unless the manager is already saving or
	 * expanding, cancels the cache refresh task, unbinds the service if connected or binding, and
	 * unregisters the receivers. Cached title and seek bar references are dropped so the next
	 * start looks them up again, and the refresh spinner is hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable
				&& !Radio57088_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}

		if (audioConnected || bindPending) {
			unbindService(audioConnection);
			audioConnected = false;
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

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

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
