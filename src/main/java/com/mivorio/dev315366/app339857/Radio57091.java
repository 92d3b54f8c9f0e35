/*
 * Shows a radio playlist as a list with play, pause and stop controls, and drives a bound
 * AudioService through intents whose action strings come from the service. onStart binds the
 * service and registers three receivers, which feed playback state, position and title back into
 * setTrackTitle, setTimeText, updatePlayPauseButtons and the progress ticker; onStop unbinds and
 * unregisters them. A fixed playlist is built directly from resource arrays. An expandable one
 * comes from the playlist manager service, which loads a saved JSON file or expands the arrays,
 * hands the result over as its static current playlist and answers by broadcast. Shuffle and
 * repeat modes live in shared preferences and are applied to both the local and the service
 * playlist. Context-menu entries run per-track actions: caching, sound setting, sharing and track
 * info.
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

public class Radio57091 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sFirstLaunch = true;
	private static ThemeHelper sThemeManager = new ThemeHelper();

	/**
	 * Playlist shown in the list. Load or expand broadcasts replace it with the manager's current
	 * playlist, and isPlayingThisPlaylist compares it with the service's playlist.
	 */
	Playlist playlist;
	private Radio57091CacheSyncTask loadTask;
	PendingTask audioTask;

	/**
	 * Updated by the audio receiver; onStop clears it, and resetProgress looks it up again.
	 */
	SeekBar seekBar;

	/**
	 * May be null, so callers test it before use; onDestroy clears it.
	 */
	AudioService audioService;
	/**
	 * Bound cache service, may be null. Context-menu download and delete fall back to startService
	 * intents when it is null, but cancelling a download needs it.
	 */
	AudioCacheService audioCacheService;

	boolean serviceRunning;
	/**
	 * Last text passed to setTrackTitle. It is saved in instance state, restored in onCreate, and
	 * compared by the receivers with the no_track string.
	 */
	String statusText;

	/**
	 * State of the track-info dialog. All of it is saved in onSaveInstanceState and read back in
	 * onCreate, so the dialog keeps its content across recreation.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	/**
	 * Fetch started by onPrepareDialog for dialog 3; onDestroy cancels it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Looked up lazily by setTimeText; stopProgressTicker acts only once it is set.
	 */
	TextView timeCurrentView;
	private View trackInfoView;
	/**
	 * When set, refreshList plays track 0 if the service is stopped, or paused on another
	 * playlist, and then clears it. onCreate starts it as false.
	 */
	boolean pendingSync;
	boolean offline = false;

	/**
	 * -1 means not yet resolved; onCreate resolves it once from MenuHelper.
	 */
	int themeId = -1;
	private PlaybackSource playerType = PlaybackSource.STREAM;
	private Radio57091$AudioServiceReceiver audioServiceReceiver;
	private Radio57091$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio57091$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * List scroll state, captured in onSaveInstanceState and onRestoreInstanceState and applied
	 * once in onResume.
	 */
	private Parcelable savedListState;
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the options menu existed; onCreateOptionsMenu replays
	 * it.
	 */
	private boolean progressActionPending;

	/**
	 * A single Toast reused by showToast, so a new message replaces the text of the previous one.
	 */
	private Toast toast = null;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton, pauseButton, stopButton;

	boolean serviceBound = false;
	/**
	 * Set when bindService is called. Together with serviceBound it keeps onStart from binding
	 * twice and tells onStop to unbind; onStop resets both.
	 */
	private boolean bindRequested = false;
	private boolean retainingConfig;
	/**
	 * Item whose info dialog 3 is fetching; it is saved under GettingTrackInfo so the fetch can
	 * restart after recreation.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Switches for the context-menu sound and share entries. Each is checked both when the menu is
	 * built and when an entry is chosen.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action.
	 */
	private boolean shareMenuEnabled = false;
	/**
	 * True when the resource arrays describe a playlist the manager must expand. It chooses
	 * manager loading over direct building and is saved across recreation.
	 */
	private boolean playlistExpandable;
	/**
	 * Keeps the refresh menu item; when false the item is removed.
	 */
	private boolean needRefreshAction;

	private final Handler uiHandler = new Handler();
	/**
	 * Added to adapter positions to turn them into playlist indexes.
	 */
	private int listOffset;
	private int lastRotation = -1;

	private ServiceConnection serviceConnection = new Radio57091PlaybackConnection(this);
	private ServiceConnection cacheServiceConnection = new Radio57091CacheConnection(this);
	/**
	 * progressTicker is started for the Paused state and stopped for the others. progressUpdater
	 * is posted one second ahead by refreshPlaybackUi while playing.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new Radio57091BlinkRunnable(this));
	Runnable progressUpdater = new Radio57091ProgressUpdater(this);

	// Members the helpers call; the same jobs as the bridges in Radio57096 and Radio57101.
	static String formatTime(int position) { return TimeFormatter.format(position); }
	/**
	 * False whenever the cache service is not connected, since isCachedFile needs its path.
	 */
	static boolean hasCachedCopy(Radio57091 radio, String uri) { return radio.isCachedFile(uri); }
	static boolean refreshSeekState() { return true; }
	static boolean autoResume() { return false; }
	static void clearPendingTrack(Radio57091 radio) { radio.pendingTrackItem = null; }
	static void resetTrackInfoScroll(Radio57091 radio) { radio.trackInfoScrollY = 0; }
	static void clearTrackInfoTask(Radio57091 radio) { radio.trackInfoTask = null; }
	static void showElapsedTime(Radio57091 radio, String text) { radio.setTimeText(text); }
	static void startTimeBlink(Radio57091 radio) { radio.startProgressTicker(); }
	static void playFirstTrack(Radio57091 radio) { radio.playTrack(0); }
	static void clearPendingRefresh(Radio57091 radio) { radio.pendingSync = false; }
	static void clearPendingTask(Radio57091 radio) { radio.audioTask = null; }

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
			switch (view.getId()) {
				case R.id.play:
					// Play first hands this playlist to the service, so the service plays this
					// list from its current index, or 0 when there is no playlist.
					if (audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.syncPlaylist();
						Intent intent = new Intent(audioService.getPlayAction(),
								null, this, audioService.getClass());
						intent.putExtra(
								"com.mivorio.dev315366.app339857.extra.TRACK_INDEX",
								playlist != null ? playlist.getCurrentIndex()
										: 0);
						// Same PLAYER_TYPE value that onStart binds with.
						intent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE",
								3);
						startService(intent);
					}
					break;
				case R.id.pause:
					if (audioService != null) {
						// Pause and stop go to the service whatever playlist it is playing.
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				case R.id.stop:
					if (audioService != null) {
						Intent intent = new Intent(audioService.getStopAction(),
								null, this, audioService.getClass());
						startService(intent);
					}
					break;
				case R.id.prev:
					// When the service plays this playlist, the service moves to the other track.
					// Otherwise only the local cursor moves and the list redraws to mark the new
					// current row, without starting playback.
					if (isPlayingThisPlaylist()) {
						Intent intent = new Intent(audioService.getPreviousAction(),
								null, this, audioService.getClass());
						startService(intent);
					} else if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.next:
					if (isPlayingThisPlaylist()) {
						Intent intent = new Intent(audioService.getNextAction(),
								null, this, audioService.getClass());
						startService(intent);
					} else if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.indicator_shuffle_box:
					// currentShuffleMode reads the stored preference first, so the toggle follows
					// the saved mode.
					if (currentShuffleMode() == PlaylistMode.SEQUENTIAL) {
						applyShuffleMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
					} else {
						applyShuffleMode(PlaylistMode.SEQUENTIAL,
								"Shuffle is off.");
					}
					break;
				case R.id.indicator_repeat_box:
					// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. The current mode
					// comes from preferences (default OFF), not from the playlist, and an unknown
					// stored name makes valueOf throw.
					RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
							"com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE)
							.getString("REPEAT_MODE", RepeatMode.OFF.name()));
					switch (repeatMode) {
						case OFF:
							applyRepeatMode(RepeatMode.ONE_TRACK,
									getString(R.string.repeating_current_song));
							break;
						case ONE_TRACK:
							applyRepeatMode(RepeatMode.ALL_TRACKS,
									getString(R.string.repeating_all_songs));
							break;
						case ALL_TRACKS:
							applyRepeatMode(RepeatMode.OFF,
									getString(R.string.repeat_is_off));
							break;
						default:
							break;
					}
					break;
			}
		}
	}

	/**
	 * Builds "title (artist, album, year)" from the non-empty parts only, then wraps it in the
	 * listening_to string.
	 */
	private String describeTrack(AudioItem track) {
		String trackDesc = "";
		if (track != null) {
			String title = track.getTitle();
			if (title != null && title.length() > 0) {
				String artist = track.getArtist();
				String album = track.getAlbum();
				String year = track.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// Example: title "Song", no artist, album "Live", year "1999" gives "Song (Live,
				// 1999)"; with no artist, album or year it is just "Song".
				if (hasArtist || hasAlbum || hasYear) {
					trackDesc = title + " (";
					if (hasArtist) {
						trackDesc += artist;
						if (hasAlbum) {
							trackDesc += ", " + album;
						}
						if (hasYear) {
							trackDesc += ", " + year;
						}
					} else if (hasAlbum) {
						trackDesc += album;
						if (hasYear) {
							trackDesc += ", " + year;
						}
					} else if (hasYear) {
						trackDesc += year;
					}
					trackDesc += ")";
				} else {
					trackDesc = title;
				}
				// With a title, the URI is added only when the item shows it; without a title, the
				// URI is used regardless.
				if (track.showsUri()) {
					if (trackDesc.length() > 0) {
						trackDesc += " ";
					}
					trackDesc += track.getUri();
				}
			} else {
				String uri = track.getUri();
				if (uri != null && uri.length() > 0) {
					trackDesc = track.getUri();
				}
			}
		}
		// Returns "" rather than a formatted empty text, so callers can test the length and fall
		// back to the program title.
		return trackDesc.length() == 0 ? "" : getString(R.string.listening_to, trackDesc);
	}

	/**
	 * Builds a playlist without setTracks, using the current shuffle mode and repeat OFF, and
	 * publishes it as the manager's current playlist. It then asks the manager to fill it from the
	 * four resource arrays and save it to the JSON file. The answer arrives as PLAYLIST_EXPANDED.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57091.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio57091_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this).setPath("Radio57091/radio_playlist_339857_315366_57091").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(currentShuffleMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (playlist != null) {
			Radio57091_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio57091_track_files);
			intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio57091_track_titles);
			intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio57091_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio57091_track_types);
			intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME",
					"Radio57091_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays until the playlist receiver hides it.
			showActionProgress();
		} else {
			// If the builder returns null, the user is told and the list is redrawn from the
			// existing playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			ListView listView = getListView();
			refreshList(listView);
		}
	}

	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as
		// none. The result gates the ringtone entry and setAsSound.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	final void hideActionProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Clearing the pending flag keeps a later onCreateOptionsMenu from restarting the spinner.
		progressActionPending = false;
	}

	private Intent buildShareIntent() {
		String trackDesc = "";
		String name;
		// While the service is active, its now-playing text is used, whatever playlist it plays,
		// but the no_track placeholder is never shared. A shown URI is appended even without a
		// name, and then appears without the listening_to wording.
		if (audioService != null && audioService.isActive()) {
			name = audioService.getNowPlayingText();
			if (name != null && name.length() > 0
					&& !name.equals(getString(R.string.no_track))) {
				trackDesc = getString(R.string.listening_to, name);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (trackDesc.length() > 0) {
					trackDesc += " ";
				}
				trackDesc += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			trackDesc = describeTrack(playlist.getCurrentItem());
		}
		String shareText;
		// With nothing to describe, the share text becomes listening_to with the program title.
		if (trackDesc.length() == 0) {
			String programName = getString(R.string.listening_to,
				MenuHelper.getTitle(this, themeId));
			shareText = programName;
		} else {
			shareText = trackDesc;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	private void showActionProgress() {
		// Before the options menu exists there is no refresh item, so only the pending flag is
		// set.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressActionPending = false;
		} else {
			progressActionPending = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The restored list scroll is applied once, then dropped, so later resumes keep the user's
		// position.
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		ActivityTracker.onResume(this);
	}

	final void refreshPlaybackUi() {
		// Only a service that plays this playlist updates the controls.
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.isActive()) {
				// The title comes from the service only when no title view is cached. playTrack
				// and onStop clear that cache, so the title is rewritten after either.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int currentPos = audioService.getPosition();
				// A position of -1 means none and shows as 0:00.
				if (currentPos != -1) {
					setTimeText(TimeFormatter.format(currentPos));
				} else {
					setTimeText("0:00");
				}
				// While playing, the time update is posted one second ahead on the time view.
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(progressUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The intent carries only the file name. The playlist itself goes to the manager as its static
	 * current playlist, which is set before startService.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57091.PlaylistManager.action.SAVE", null, this,
				Radio57091_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME",
				"Radio57091_playlist.json");
		Radio57091_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		// The item id holds the adapter position that onCreateContextMenu stored, and the group id
		// picks the action. Adding listOffset turns the position into a playlist index; an id of
		// -1 goes to super.
		int position = item.getItemId();
		if (position != -1) {
			position += listOffset;
			switch (item.getGroupId()) {
				case 1:
					// The sound entries check their switches again before calling setAsSound.
					if (ringtoneEnabled) {
						setAsSound(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationEnabled) {
						setAsSound(position,
							RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmEnabled) {
						setAsSound(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					// Sharing a single track falls back to the program title, like
					// buildShareIntent.
					if (shareEnabled) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null) {
								String trackDesc = describeTrack(audioItem);
								if (trackDesc.length() == 0) {
									String programName = getString(R.string.listening_to,
										MenuHelper.getTitle(this, themeId));
									trackDesc = programName;
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, trackDesc);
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
				case 6:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioItem.getSource().isLiveStream();
							// The item is kept so that dialog 3's onPrepareDialog fetches its
							// info.
							pendingTrackItem = audioItem;
							showDialog(3);
						}
					}
					break;
				case 11:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						// Only downloadable items that are not live streams are cached. The direct
						// call's third argument is true here and false in the next case, matching
						// the AUTOPLAY extra of the fallback intent.
						if (audioItem != null && audioItem.isDownloadable()
								&& !audioItem.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(
										audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent(
										"com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.mivorio.dev315366.app339857.extra.FROM_URI",
										audioItem.getUri());
								intent.putExtra(
										"com.mivorio.dev315366.app339857.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isDownloadable()
								&& !audioItem.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(
										audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent(
										"com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.mivorio.dev315366.app339857.extra.FROM_URI",
										audioItem.getUri());
								intent.putExtra(
										"com.mivorio.dev315366.app339857.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case 13:
					// Cancelling needs the bound cache service; it has no intent fallback.
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioCacheService
									.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14:
					// Groups 14 and 15 both play the chosen track.
					playTrack(position);
					break;
				case 15:
					playTrack(position);
					break;
				case 16:
					// Pause and stop act only when the row is the current track of the playlist
					// the service holds. Auto-resume is switched off first.
					if (audioService != null && playlist != null) {
						boolean current = playlist.isSamePlaylist(audioService
								.getPlaylist())
								&& playlist.isCurrentIndex(position);
						if (current) {
							audioService.syncPlaylist();
							audioService.setAutoResume(false);
							Intent svc = new Intent(
									audioService.getPauseAction(), null, this,
									audioService.getClass());
							startService(svc);
						}
					}
					break;
				case 17:
					if (audioService != null && playlist != null) {
						boolean current = playlist.isSamePlaylist(audioService
								.getPlaylist())
								&& playlist.isCurrentIndex(position);
						if (current) {
							audioService.syncPlaylist();
							audioService.setAutoResume(false);
							Intent svc = new Intent(
									audioService.getStopAction(), null, this,
									audioService.getClass());
							startService(svc);
						}
					}
					break;
				case 18:
					if (audioService != null && playlist != null) {
						// The player is released only for the current track. The cached progress
						// resets to 0 whenever the cache service is bound, and the list redraws
						// only if one of these happened.
						boolean updatedList = false;
						boolean current = playlist.isSamePlaylist(audioService
								.getPlaylist())
								&& playlist.isCurrentIndex(position);
						if (current) {
							audioService.syncPlaylist();
							audioService.setAutoResume(false);
							audioService.releasePlayer();
							if (audioCacheService != null) {
								audioCacheService.setProgress(
										playlist.getUriAt(position), 0);
							}
							updatedList = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(
									playlist.getUriAt(position), 0);
							updatedList = true;
						}
						if (updatedList) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					// The cached file is deleted directly when the cache service is bound,
					// otherwise through a DELETE intent.
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteFile(audioItem
										.getUri());
							} else {
								Intent intent = new Intent(
										"com.mivorio.dev315366.app339857.AudioCache.action.DELETE",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.mivorio.dev315366.app339857.extra.FROM_URI",
										audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					// Unknown groups return super's answer at once.
					return super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		// The controls come from the radio_controls layout. NO_ID leaves the inflated root's own
		// id in place.
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			controlsStub.setInflatedId(View.NO_ID);
			View controlsView = controlsStub.inflate();
			if (controlsView == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) controlsView
					.findViewById(R.id.track_title);
				if (titleView != null) {
					// parseColor throws IllegalArgumentException on a bad colour string; the title
					// then keeps its default colour.
					try {
						int color = Color
								.parseColor("#bebebe");
						titleView.setTextColor(color);
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		// The buttons are also looked up lazily in updatePlayPauseButtons.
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
			MenuHelper.setupActionBar(actionBar, false, sThemeManager.get(this, "list"));
			MenuHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio57091_background_image);
		}
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}
		boolean restoringTrackInfo;
		// Restores the track-info dialog state, status title and menu flags saved in
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
				.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// True when a fetch was pending or the dialog was showing.
			restoringTrackInfo = pendingTrackItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
				.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
				.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressActionPending = savedInstanceState
				.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
				.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
				.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}
		pendingSync = false;
		// When the manager is not already loading or expanding, an expandable playlist is
		// requested from it and a fixed one is built here. The loaded result arrives through the
		// playlist receiver.
		if (!Radio57091_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio57091_track_types,
					R.array.Radio57091_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A saved playlist may be up to one day old, unless track info is being restored
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			} else {
				// A fixed playlist is built at once from the four resource arrays and shown.
				playlist = new PlaylistBuilder(this).setPath("Radio57091/radio_playlist_339857_315366_57091").setTracks(this, R.array.Radio57091_track_files, R.array.Radio57091_track_titles, R.array.Radio57091_track_descriptions, R.array.Radio57091_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(currentShuffleMode())
						.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				refreshList(listView);
			}
		} else {
			// The manager is busy with an earlier request, so no new one is sent. Expandability is
			// computed here only on a fresh start, because on recreation it came from the bundle.
			// A running expansion gets its spinner back.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist
					.isExpandable(this, R.array.Radio57091_track_types,
							R.array.Radio57091_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio57091_PlaylistManager.isExpanding(this)) {
				showActionProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		ActivityHook.attach(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// info.position is the adapter row. Each entry stores it as its id without the offset, and
		// onContextItemSelected adds listOffset back.
		final int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			// Only a real item gets its title as header and the track-info entry in group 6; the
			// sound and share entries appear for any valid index.
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs telephony.
			if (ringtoneEnabled && hasTelephony()) {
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

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0:
				dialog = DialogFactory.create(this);
				break;
			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);
				// Dialog 2 keeps its inflated view in trackInfoView; onPrepareDialog fills it and
				// onSaveInstanceState reads its scroll position.
				trackInfoView = inflater.inflate(R.layout.audio_track_info,
						null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new Radio57091ClickListener(this)
					)
					.setOnCancelListener(
							new Radio57091CancelListener(this)
					).create();
				break;
			case 3:
				// Dialog 3 is an indeterminate progress dialog shown while onPrepareDialog's fetch
				// runs, with its own cancel listener.
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new Radio57091CancelTaskListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater customInflater = getSupportMenuInflater();
		customInflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem
					.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				// The share intent describes whatever is playing when the menu is created.
				shareProvider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		customInflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set, and a spinner requested
		// earlier is shown on it now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressActionPending) {
				showActionProgress();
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
		// The running fetch is cancelled and dropped along with the pending item and the service
		// reference.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		this.audioService = null;
		// The background view's drawables are cleared so it no longer holds the image.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Adapter position plus listOffset gives the playlist index; negative results play
		// nothing.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved before the playlist is expanded again.
				savePlaybackPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(buildShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				// handled stays false for the shuffle items, so they are also offered to
				// MenuHelper.handleOptionsItem and then super.
				applyShuffleMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				applyShuffleMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					applyRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					applyRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					applyRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track:
				// Whatever the playlist state, this item ends by showing the no_current_track
				// toast.
				if (playlist != null) {
					AudioService audioService = this.audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}
		// Unhandled items go to MenuHelper first and to super only if MenuHelper does not handle
		// them.
		return handled ? true : MenuHelper.handleOptionsItem(this, item) ? true : super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Saves the list scroll and playlist cursor each time the activity leaves the foreground.
		savePlaybackPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView
					.findViewById(R.id.title_text);
				if (titleText != null) {
					// Each section below follows one rule. A non-empty value shows its heading,
					// divider line and text; an empty or null value hides all three with GONE.
					// Only the title always shows, falling back to track_has_no_title.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView
					.findViewById(R.id.artist_heading);
				View artistHeadingLine = trackInfoView
					.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView
					.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistHeadingLine != null) {
						artistHeadingLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistHeadingLine != null) {
						artistHeadingLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView
					.findViewById(R.id.album_heading);
				View albumHeadingLine = trackInfoView
					.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView
					.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumHeadingLine != null) {
						albumHeadingLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumHeadingLine != null) {
						albumHeadingLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearHeadingLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView
					.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearHeadingLine != null) {
						yearHeadingLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearHeadingLine != null) {
						yearHeadingLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView
					.findViewById(R.id.shoutcast_heading);
				View shoutcastHeadingLine = trackInfoView
					.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView
					.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastHeadingLine != null) {
						shoutcastHeadingLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastHeadingLine != null) {
						shoutcastHeadingLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView
					.findViewById(R.id.description_heading);
				View descriptionHeadingLine = trackInfoView
					.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView
					.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionHeadingLine != null) {
						descriptionHeadingLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scroller = (ScrollView) trackInfoView
							.findViewById(R.id.scrollview);
						if (scroller != null) {
							// The scroll runnable is posted to the scroll view, so it runs later
							// on the UI thread, after the new text is set.
							scroller.post(new Radio57091ScrollRunnable(this, scroller));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionHeadingLine != null) {
						descriptionHeadingLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts the fetch that fills the info fields. Live streams use ArtTask and
			// other non-asset items use FileTrackInfoTask, both with the URI; assets use
			// MetadataTask on an opened file descriptor. The task is kept in trackInfoTask so
			// onDestroy can cancel it.
			AudioItem item = this.pendingTrackItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					this.pendingTrackItem = item;
					Radio57091MetadataListener listener = new Radio57091MetadataListener(this, item);
					ArtTask task = new ArtTask(listener);
					trackInfoTask = task;
					String[] params = {
							item
									.getUri()
					};
					task.execute(params);
				} else {
					this.pendingTrackItem = item;
					Radio57091TrackInfoListener listener = new Radio57091TrackInfoListener(this, item);
					if (item.isAsset()) {
						MetadataTask task = new MetadataTask(
								listener);
						trackInfoTask = task;
						try {
							String assetPath = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							String path;
							// Asset paths are relative to the playlist folder when it has one:
							// folder "radio" and URI "a.mp3" open "radio/a.mp3". An empty or
							// missing folder opens the URI as it is.
							if (folder != null && !"".equals(folder)) {
								path = folder + "/" + assetPath;
							} else {
								path = assetPath;
							}
							task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						} catch (IOException e) {
							// If the asset cannot be opened, the fetch state is cleared and a
							// runnable holding the item is posted to the handler instead.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (uiHandler != null) {
								uiHandler.post(new Radio57091ShowInfoRunnable(this, item));
							}
						}
					} else {
						FileTrackInfoTask task = new FileTrackInfoTask(
								listener);
						trackInfoTask = task;
						String[] params = {
								item
										.getUri()
						};
						task.execute(params);
					}
				}
			} else {
				// With no pending item there is nothing to fetch, so an error toast is posted.
				if (uiHandler != null) {
					uiHandler.post(new Radio57091ErrorToast(this));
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

		// For an expandable playlist the manager's stored status decides. EXPANDED expands again,
		// SAVED loads the file with a one-day limit (24*60*60*1000 ms), and other statuses do
		// nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio57091_PlaylistManager
				.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		// Kept until onResume applies it to the list.
		savedListState = savedState.getParcelable("listState");
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys written here match the ones onCreate and onRestoreInstanceState read.
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is read from the live view only while the dialog shows.
		// Otherwise nothing is stored and onCreate reads the default 0.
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
		outState.putBoolean("StartProgressWhenActionReady", progressActionPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBar actionBar = getSupportActionBar();
		MenuHelper.updateActionBar(actionBar, themeId);
		playerType = PodcastPreferences.getPlayMode(this);
		// Binds once: bindRequested blocks a second bindService while the first is pending.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev315366.app339857.audio.action.START", null,
					this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 3);
			bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		}
		IntentFilter intentFilter;
		// Each receiver is created and registered only when its field is null. onStop unregisters
		// it and clears the field, so each start registers it exactly once.
		if (audioServiceReceiver == null) {
			intentFilter = new IntentFilter("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED");
			intentFilter
				.addAction("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app339857.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio57091$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			intentFilter = new IntentFilter("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET");
			intentFilter
				.addAction("com.mivorio.dev315366.app339857.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio57091$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			intentFilter = new IntentFilter("com.mivorio.dev315366.app339857.Radio57091.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev315366.app339857.Radio57091.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev315366.app339857.Radio57091.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev315366.app339857.Radio57091.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev315366.app339857.Radio57091.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio57091$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		// Brings the controls up to date with a service that may already be playing.
		refreshPlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			// An expandable playlist is written back unless the manager is busy saving or
			// expanding.
			if (!Radio57091_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Unbinds when bound or only requested, since bindService was called in either case.
		if (serviceBound || bindRequested) {
			unbindService(serviceConnection);
			serviceBound = false;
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
		// Dropping these cached views makes setTrackTitle and resetProgress look them up again,
		// and lets refreshPlaybackUi rewrite the title.
		trackTitleView = null;
		seekBar = null;
		hideActionProgress();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

	private void loadPlaylist(long maxAgeMillis) {
		// Asks the manager to read the JSON playlist file with the given age limit. Its answer
		// arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
		Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57091.PlaylistManager.action.LOAD", null,
				this, Radio57091_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57091_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	final void refreshList(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter on the current playlist; later calls point the
			// existing adapter at the new playlist.
			ListAdapter adapter = getListAdapter();
			if (adapter == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio57091));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			// Restores the first visible row and its pixel offset that savePlaybackPosition
			// stored, defaulting to the top.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// pendingSync is used once. With a playlist and a service, track 0 is played if the
			// service is stopped or paused on another playlist, and then the flag clears.
			if (pendingSync && playlist != null && audioService != null) {
				boolean isSame = playlist.isSamePlaylist(audioService
						.getPlaylist());
				if (audioService.isStopped() ||
						(audioService.isPaused() &&
								!isSame)) {
					playTrack(0);
				}
				pendingSync = false;
			}
		}
	}

	// Hands the loaded playlist to the service, keeping the service's current track selected in it.
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// matches is tested against the activity's playlist field, which the receivers
				// have already set to newPlaylist. When the service's playlist matches it, the
				// index search is skipped.
				if (!servicePlaylist.matches((Object) playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						// A service busy with an unrelated playlist keeps it; the method returns
						// without handing newPlaylist over.
						return;
					}
					// The service playlist's index is used only if it still points at the
					// service's current item; otherwise the item is searched in newPlaylist with
					// indexOf, then indexOfUri. Example: service index 3 on the current item sets
					// newPlaylist to 3, and index -1 with the item found at 5 sets it to 5.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1, or one out of range for newPlaylist, leaves its current
					// index unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The playback state is copied whenever the service has a playlist, even when no
				// index search ran.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	boolean isCachedFile(String uri) {
		// False without a cache service or with a null or empty URI; otherwise true only if a file
		// exists at the cache path for the URI.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Needs the time view, which it shows again once the ticker stops.
	 */
	void stopProgressTicker() {
		if (progressTicker != null && timeCurrentView != null) {
			progressTicker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startProgressTicker() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}

	void resetProgress() {
		// The seek bar is looked up again after onStop has cleared it.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	private void applyShuffleMode(PlaylistMode mode, String toastText) {
		// Applies the mode to the activity playlist and the service's playlist, then stores it
		// under PLAYLIST_MODE, which currentShuffleMode reads first. Only a non-empty toastText is
		// shown, so the menu's null shows no toast.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(mode);
		}
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity",
				MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	private void applyRepeatMode(RepeatMode repeatMode, String text) {
		// Same pattern for repeat: the service, the activity playlist, then REPEAT_MODE, which the
		// repeat button and the playlist receiver read.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity",
				MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (text != null && text.length() > 0) {
			showToast(text);
		}
	}

	private void showToast(String toastText) {
		if (toastText != null) {
			if (toastText.length() > 0) {
				// The toast is created once and then only its text changes.
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(toastText);
					toast.show();
				}
			}
		}
	}

	void updatePlayPauseButtons(boolean playing) {
		// The play button shows unless the service is playing this playlist, and pause shows in
		// the opposite case, so exactly one of them is visible when both exist.
		boolean isPlaying = playing && isPlayingThisPlaylist();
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

	void playTrack(int position) {
		// Moves the local cursor first, then hands the whole playlist to the service and starts
		// playback at the given position with auto-resume off.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		ListAdapter adapter = getListAdapter();
		// Reads the item from the list adapter, so an adapter must already be set by refreshList
		// and the position must be a valid row.
		AudioItem item = (AudioItem) adapter.getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null,
				this, audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", position);
			startService(intent);
			// Clearing the cached title view makes refreshPlaybackUi take the title from the
			// service.
			trackTitleView = null;
			// If not yet bound, binds with the same play intent; otherwise the controls are
			// refreshed at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, serviceConnection,
						BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	private void savePlaybackPosition() {
		// Stores the first visible row and its top pixel offset, which refreshList restores,
		// together with the playlist's player state and current index.
		int index = getListView().getFirstVisiblePosition();
		View listChild = getListView().getChildAt(0);
		int top = listChild == null ? 0 : listChild.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState",
							playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	void setTimeText(String text) {
		// The time view is looked up lazily and cached, and stopProgressTicker needs it cached.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	private String soundTypeName(int type) {
		String name = null;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			default:
				// Only the three RingtoneManager types have names, and any other type throws.
				// setAsSound receives only these three from the context menu.
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	void setTrackTitle(String title) {
		// statusText is set even when no title view exists, so the text still reaches the saved
		// instance state.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	final boolean isPlayingThisPlaylist() {
		// False while unbound or without a playlist; otherwise isSamePlaylist decides.
		return audioService != null
			&& playlist != null
			&& playlist.isSamePlaylist(audioService
				.getPlaylist());
	}

	final PlaylistMode currentShuffleMode() {
		// A stored PLAYLIST_MODE wins. Without one, the activity playlist, then the service, then
		// SEQUENTIAL supply the mode. A stored name that is not a PlaylistMode constant makes
		// valueOf throw.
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

	private void setAsSound(int position, int type) {
		// Requires mounted external storage, and the sound type's name fills each error message.
		if ("mounted".equals(Environment.getExternalStorageState())) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					// Live streams cannot be set as a sound.
					if (item.getSource().isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										soundTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else {
						// Ringtones need telephony; notification and alarm sounds do not.
						if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
							// SetRingtoneService gets the item, the playlist folder and the type.
							// The activity listens for its RINGTONE_SET and ERROR broadcasts with
							// SetRingtoneReceiver.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(
							this,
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
							soundTypeName(type)), Toast.LENGTH_LONG)
				.show();
		}
	}
}
