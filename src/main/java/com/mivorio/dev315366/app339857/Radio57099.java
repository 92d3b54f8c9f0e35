/*
 * Runs a list screen for a radio playlist and connects it to a playback service and an audio cache
 * service. On start it builds the playlist. Either it builds it directly from resource arrays, or
 * it asks a playlist manager service to load, expand and save it as JSON; the results come back as
 * broadcasts to PlaylistManagerReceiver. The activity binds to AudioService in onStart and unbinds
 * in onStop. Before any play request it pushes its own playlist to the service with setPlaylist
 * followed by syncPlaylist. Service broadcasts arrive at AudioServiceReceiver, which updates the
 * title, elapsed time, seek bar and play/pause buttons. Shuffle and repeat modes persist in a
 * shared preferences file, and list scroll position persists in the activity's own preferences.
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
import android.media.AudioManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.format.DateUtils;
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

public class Radio57099 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it from MenuHelper only while
	 * it is still -1.
	 */
	int themeIndex = -1;
	private static boolean enabled = true;
	/**
	 * Static, so every instance of this activity shares one helper; onCreate asks it for the
	 * "list" setting when configuring the action bar.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * Cancelled and cleared in onStop together with the other per-start resources.
	 */
	private ServiceCacheSyncTask cacheSyncTask;
	/**
	 * Non-null exactly while registered: onStart registers it once and onStop unregisters it and
	 * sets it back to null, so the next onStart registers a fresh one.
	 */
	private Radio57099.PlaylistManagerReceiver playlistReceiver;
	/**
	 * The background task fetching details for the track info dialog; it is cancelled with
	 * interruption in onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Item whose details are being fetched for dialog 3; it is saved under "GettingTrackInfo" so a
	 * pending request is seen again after the activity is recreated.
	 */
	AudioItem trackInfoItem;

	/**
	 * Looked up lazily by id and cleared in onStop, so the next use finds the view again.
	 */
	SeekBar seekBar;
	/**
	 * Found lazily; setting it to null makes updateNowPlaying write the service's now-playing
	 * text, because that method only sets the title when this field is null.
	 */
	private TextView trackTitleView;

	/**
	 * Its drawables are released and the reference dropped in onDestroy.
	 */
	private ImageView backgroundImage;


	// Play buttons
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * List scroll state read in onRestoreInstanceState and held until onResume applies it to the
	 * list view, then cleared.
	 */
	private Parcelable listState;
	/**
	 * A single reused toast: showToast changes its text and shows it again, so rapid shuffle or
	 * repeat changes replace the message instead of stacking new toasts.
	 */
	private Toast toast = null;
	/**
	 * The options-menu refresh item, or null when the menu is not built yet or the refresh action
	 * was removed.
	 */
	private MenuItem refreshItem;
	/**
	 * Remembers a spinner request made before refreshItem existed; onCreateOptionsMenu replays it
	 * once the item is found.
	 */
	private boolean progressWhenReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set when the playlist is
	 * expandable and saved across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * True when the track resources describe a playlist that must go through the playlist manager;
	 * onRestart and onStop only talk to the manager when it is set.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the next updateListView call may start track 0 and then clears the flag.
	 */
	boolean listNeedsUpdate;

	// Playback status.
	String statusText;
	/**
	 * Added to adapter positions to turn them into playlist indices in the click and context-menu
	 * handlers.
	 */
	private int listOffset;

	// Track info dialog
	private View trackInfoView;
	/**
	 * True while the track info dialog (id 2) is meant to be on screen; it decides whether
	 * onPrepareDialog fills the dialog and whether the scroll offset is saved.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the dialog's description view; it is saved in onSaveInstanceState and
	 * reset through resetTrackInfoScroll.
	 */
	int trackInfoScrollY;

	// Service
	AudioService audioService;
	/**
	 * Set only while the cache service is connected; null means downloads and deletes are sent as
	 * intents to AudioCacheService instead.
	 */
	AudioCacheService audioCacheService;

	/**
	 * Connection callbacks for the playback service; they receive this activity so they can set
	 * audioService and bound.
	 */
	private ServiceConnection playerConnection = new PlayerServiceConnection2(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection6(this);
	private Radio57099.AudioServiceReceiver audioReceiver;
	TextView timeCurrentView;
	/**
	 * Started when playback pauses and stopped on other states; stopTicker also forces the
	 * elapsed-time view back to visible so it is not left hidden.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new ToggleVisibilityRunnable(this));
	private Radio57099.SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Posted one second after updateNowPlaying runs while the service is playing.
	 */
	Runnable tickRunnable = new ProgressUpdater2(this);
	/**
	 * The activity's own playlist; PlaylistManagerReceiver replaces it when a load or expand
	 * finishes.
	 */
	Playlist playlist;
	PendingTask loadTask;
	/**
	 * Set when the framework asks to retain a non-configuration instance and cleared again in
	 * onPause.
	 */
	private boolean retainingInstance;
	boolean bound = false;
	boolean cacheBound;

	/**
	 * Marks a bindService call whose connection has not reported back yet; it stops onStart and
	 * playTrack from binding twice and lets onStop unbind a pending connection.
	 */
	private boolean bindRequested = false;

	/**
	 * The ringtone, notification and alarm context actions are offered only when their flag is
	 * set; with these initial values only share and track info appear.
	 */
	private boolean ringtoneEnabled = false;

	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action provider item.
	 */
	private boolean showShare = false;

	/**
	 * Refreshed from PodcastPreferences in every onStart.
	 */
	private PlaybackSource playbackSource = PlaybackSource.STREAM;
	boolean currentTimeVisible = false;

	// Members the helpers reach under these names (bridges in Radio57096 and Radio57101).
	static boolean ensureServiceReady() { return true; }
	static boolean autoResume() { return false; }
	static String formatTime(int position) { return TimeFormatter.format(position); }
	static void showElapsedTime(Radio57099 radio, String s) { radio.setElapsedText(s); }
	static boolean hasCachedCopy(Radio57099 radio, String uri) { return radio.isCached(uri); }
	static void clearPendingTrack(Radio57099 radio) { radio.trackInfoItem = null; }
	static void clearTrackInfoTask(Radio57099 radio) { radio.trackInfoTask = null; }
	static void resetTrackInfoScroll(Radio57099 radio) { radio.trackInfoScrollY = 0; }
	static void startTimeBlink(Radio57099 radio) { radio.startTicker(); }
	static void playFirstTrack(Radio57099 radio) { radio.playTrack(0); }
	static void clearPendingRefresh(Radio57099 radio) { radio.listNeedsUpdate = false; }
	static void clearPendingTask(Radio57099 radio) { radio.loadTask = null; }

	// Used to post track info callbacks on the UI thread.
	private final Handler handler = new Handler();
	/**
	 * Display rotation recorded in onCreate; -1 until a display is found.
	 */
	private int rotation = -1;

	/**
	 * Dialog ids: 0 comes from DialogFactory, 2 is the track info dialog, and 3 is an
	 * indeterminate progress dialog shown while details are fetched. The framework's
	 * managed-dialog mechanism creates each id once and calls onPrepareDialog before every
	 * showing, so data is filled in there and not here.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch(id)
		{
			case 0:
				dialog = DialogFactory.create(this);
				break;
			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);
				// The inflated view is kept in a field because onPrepareDialog looks up and fills
				// its child views each time the dialog is shown.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok,
								new ServiceDialogClickListener(this))
						.setOnCancelListener(new ServiceDialogCancelListener(this))
						.create();
				break;
			case 3:
				ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				// Cancelling the progress dialog hands control to ServiceLoadCancelListener, which
				// receives this activity.
				pd.setOnCancelListener(new ServiceLoadCancelListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Get a brief description of an audio item.
	 *
	 * @param item the item to describe
	 * @return a description
	 */
	private String describeItem(AudioItem item)
	{
		// Builds "title (album, artist, year)" keeping only the non-empty parts, adds the URI when
		// the item asks for it, and falls back to the bare URI when there is no title.
		String detail;
		if (item != null)
		{
			String title = item.getTitle();
			if (title != null && title.length() > 0)
			{
				detail = title;
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Example: title "Song", album "A", no artist, year "1999" gives "Song (A, 1999)";
				// with only an artist "B" it gives "Song (B)"; with none of the three there are no
				// parentheses at all.
				if (hasAlbum || hasArtist || hasYear)
				{
					detail += " (";
					if (hasAlbum)
					{
						detail += album;
						if (hasArtist)
							detail += ", " + artist;
						if (hasYear)
							detail += ", " + year;
					}
					else if (hasArtist)
					{
						detail += artist;
						if (hasYear)
							detail += ", " + year;
					}
					else if (hasYear)
						detail += year;
					detail += ")";
				}
				// The URI goes after the parenthesised part, separated by a space; detail is never
				// empty here because it starts with a non-empty title.
				if (item.showsUri())
				{
					if (detail.length() > 0)
						detail += " ";
					detail += item.getUri();
				}
			}
			else
			{
				// Without a title the URI is used even when showsUri() is false; a null item or
				// empty URI yields "", and the method then returns "" instead of a wrapped
				// sentence.
				String uri = item.getUri();
				if (uri != null && uri.length() > 0)
					detail = item.getUri();
				else
					detail = "";
			}
		}
		else
			detail = "";
		// A non-empty detail is wrapped in the "listening to" string; an empty one stays empty.
		return detail.length() == 0 ? "" : getString(R.string.listening_to, detail);
	}

	/**
	 * The checks run in order: external storage mounted, a playlist present, a valid index holding
	 * an item, not a live stream, and for the ringtone type isPhoneIdle(). Each failure shows its
	 * own long toast. On success the work goes to SetRingtoneService with the item, the playlist
	 * folder and the type; that service's result broadcasts reach SetRingtoneReceiver.
	 */
	private void setAsRingtone(final int position, int ringtoneType)
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			AudioItem item = null;
			if (playlist != null)
			{
				if (playlist.isValidIndex(position))
					item = playlist.getItem(position);
				if (item != null)
				{
					if (item.getSource().isLiveStream())
					{
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)),
								Toast.LENGTH_LONG).show();
					}
					else
					{
						// Only TYPE_RINGTONE is gated by isPhoneIdle(); notification and alarm
						// sounds go straight on to the service.
						if (!isPhoneIdle() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
						{
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
						else
						{
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(intent);
						}
					}
				}
				else
				{
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else
		{
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the receiver turns the
	 * latter into expandPlaylist. maxAge is passed through unchanged: onCreate passes one day, or
	 * 0 when it is restoring the track info dialog.
	 */
	private void loadPlaylist(long maxAge)
	{
		Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57099.PlaylistManager.action.LOAD",
				null, this, Radio57099_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57099_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * On the first call an adapter is created; later calls only swap the playlist into the
	 * existing adapter, which keeps the list's adapter instance stable across reloads.
	 */
	private void updateListView(final ListView list)
	{
		if (list != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this,
						playlist, R.layout.audio_list_row_radio57099));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			SharedPreferences sp = getPreferences(MODE_PRIVATE);
			if(sp!=null)
			{
				// Restores the position written by savePlaybackState; with no saved values both
				// default to 0, the top of the list.
				int listIndex = sp.getInt("listIndex", 0);
				int listTop = sp.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex,listTop);
			}

			// Autoplay only starts if the service is stopped, or paused on a different playlist; a
			// paused session of this same list is left to resume where it was.
			if (listNeedsUpdate && playlist != null && audioService != null)
			{
				boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped()|| (audioService.isPaused() && !sameList))
					playTrack(0);
				listNeedsUpdate = false;
			}
		}
	}

	/**
	 * The mode is set on both the activity's and the service's playlist, since the two can be
	 * different objects after a reload. It is then written as the enum name under PLAYLIST_MODE,
	 * which getPlaylistMode reads first. commit() writes synchronously, so a getPlaylistMode call
	 * right after sees the new value.
	 */
	private void setPlaylistMode(final PlaylistMode newMode, String message)
	{
		if (playlist != null)
			playlist.setPlaylistMode(newMode);
		Playlist audioServicePlaylist = null;
		if (audioService != null)
			audioServicePlaylist = audioService.getPlaylist();
		if (audioServicePlaylist != null)
			audioServicePlaylist.setPlaylistMode(newMode);
		SharedPreferences sp = getSharedPreferences(
				"com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE);
		if (sp != null)
		{
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", newMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Mirrors setPlaylistMode for repeat: service, then local playlist, then the REPEAT_MODE
	 * preference that the repeat toggle and the playlist receiver read back. A null or empty
	 * message skips the toast, which the options-menu path relies on.
	 */
	private void setRepeatMode(RepeatMode newMode, String message)
	{
		if (audioService != null)
			audioService.setRepeatMode(newMode);
		if (playlist != null)
			playlist.setRepeatMode(newMode);
		SharedPreferences sp = getSharedPreferences(
				"com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE);
		if (sp != null)
		{
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", newMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			// The toast is created lazily with empty text and then reused; only the text changes
			// on later calls.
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
	 * The pause button shows only when the service is playing and the playlist it holds is this
	 * one; in every other case the play button shows instead. The two buttons are never visible
	 * together.
	 */
	private void updatePlayButtons(boolean playing)
	{
		boolean showPause = playing && isPlayingThisPlaylist();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
		{
			if (showPause)
				playButton.setVisibility(View.GONE);
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (showPause)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * True only when the cache service is connected, the URI is non-empty and a file exists at the
	 * path the cache service maps that URI to.
	 */
	private boolean isCached(String uri)
	{
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Needs the list adapter to be set, since the item is read through it. The service gets this
	 * playlist and auto-resume is turned off before the play intent carries TRACK_INDEX. When not
	 * bound yet, the same intent is used to bind, and the connection callback takes over.
	 * Otherwise the now-playing display is refreshed at once.
	 */
	private void playTrack(final int position)
	{
		if (playlist != null)
			playlist.setCurrentIndex(position);

		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(),
					null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", position);
			startService(intent);
			// Nulling the cached title view makes updateNowPlaying write the new track's title
			// from the service, instead of leaving the previous one.
			trackTitleView = null;
			if (!bound)
			{
				bindRequested = true;
				bindService(intent, playerConnection, BIND_AUTO_CREATE);
			}
			else
				updateNowPlaying();
		}
	}

	/**
	 * Hands a freshly loaded playlist to the audio service, keeping the
	 * currently playing track selected when the service plays the same list.
	 */
	private void syncServicePlaylist(Playlist newPlaylist)
	{
		// If the service's playlist matches the activity's current one, the index fixup is skipped
		// and only the playback state is copied. If it is not even the same playlist as the new
		// one, the method returns without touching the service. With no service playlist at all,
		// the new list is simply handed over.
		if (audioService != null && newPlaylist != null)
		{
			Playlist audioServicePlaylist = audioService.getPlaylist();
			if (audioServicePlaylist != null)
			{
				if (!audioServicePlaylist.matches(playlist))
				{
					if (!audioServicePlaylist.isSamePlaylist(newPlaylist))
						return;
					// The service index is trusted only if it points at the item the service is
					// actually playing; otherwise the playing item is searched in the new list,
					// first as an item and then by URI. Example: service index 2 holds a different
					// item, and the playing item sits at 5 in the new list, so index 5 is
					// selected.
					int playingTrack = audioServicePlaylist.getCurrentIndex();
					if (playingTrack == -1 || !AudioItem.isSameItem(
							audioServicePlaylist.getItem(playingTrack), audioService.getCurrentItem()))
					{
						AudioItem playlistItem = audioService.getCurrentItem();
						if (playlistItem != null)
						{
							playingTrack = newPlaylist.indexOf(playlistItem);
							if (playingTrack == -1)
								playingTrack = newPlaylist.indexOfUri(playlistItem.getUri());
						}
						else
							playingTrack = -1;
					}
					if (newPlaylist.isValidIndex(playingTrack))
						newPlaylist.setCurrentIndex(playingTrack);
				}
				// Copying the service's state lets the new list show the correct playing or paused
				// status for its current track.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	private void setElapsedText(String label)
	{
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(label);
	}

	/**
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException, so callers pass just these constants.
	 */
	private String getTypeLabel(int ringtoneType)
	{
		String label;
		switch (ringtoneType)
		{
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
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return label;
	}

	private void setTrackTitle(String label)
	{
		// statusText is recorded even when the view is missing, so the title can be saved and
		// reapplied in onCreate.
		statusText = label;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
		{
			trackTitleView.setText(label);
		}
	}

	private void stopTicker()
	{
		// Does nothing until setElapsedText has found the time view; afterwards the view is left
		// visible whatever phase the ticker stopped in.
		if (progressTicker != null && timeCurrentView != null)
		{
			progressTicker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	private void resetProgress()
	{
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		// Resets both the seek bar and the label, so a stopped track shows 0:00.
		setElapsedText("0:00");
	}

	private void startTicker()
	{
		if (progressTicker != null)
			progressTicker.start();
	}

	/**
	 * Registered in onStart for the service's RINGTONE_SET and ERROR actions; both are matched but
	 * neither takes any action here.
	 */
	private class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio57099 activity;
		public SetRingtoneReceiver(Radio57099 radio57099) {
			super();
			activity = radio57099;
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
	 * The playlist passed to the manager through the static setCurrentPlaylist carries only the
	 * path, modes and owner. The EXPAND intent carries the resource array ids for files, titles,
	 * descriptions and types, plus the JSON filename and a save-after flag. The spinner stays up
	 * until PLAYLIST_EXPANDED, or an ERROR with ERROR_EXPANDING, hides it.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57099.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio57099_PlaylistManager.class);
		PlaylistBuilder pb = new PlaylistBuilder(this);
		Playlist withSourcePlaylist = pb.setPath("Radio57099/radio_playlist_339857_315366_57099").
				setLoadMode(PlaylistLoadMode.AUTOMATIC).
				setPlaylistMode(getPlaylistMode()).
				setRepeatMode(RepeatMode.OFF).
				setOwner(getClass().getName()).
				build();
		if (withSourcePlaylist != null)
		{
			Radio57099_PlaylistManager.setCurrentPlaylist(withSourcePlaylist);
			intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio57099_track_files);
			intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio57099_track_titles);
			intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio57099_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio57099_track_types);
			intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME",
					"Radio57099_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else
		{
			// When no playlist can be built, the list is redrawn with whatever playlist the
			// activity already holds.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}

	final PlaylistMode getPlaylistMode()
	{
		// The stored preference wins over the live playlists; a stored name that matches no
		// PlaylistMode constant makes valueOf throw IllegalArgumentException.
		String savedMode = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
		// Fallback order: the activity's playlist, then the service's mode, then SEQUENTIAL.
		if (mode == null)
		{
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		return mode;
	}

	private void savePlaybackState()
	{
		// Stores the first visible row and the pixel offset of its top edge, which updateListView
		// feeds to setSelectionFromTop. Example: row 7 scrolled 12 px under the top edge saves
		// index 7 and top -12; an empty list saves top 0.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		if (sp != null)
		{
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop",top);
				// Player state and current track are saved only when a playlist exists; the scroll
				// keys are written in any case.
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
	 * False while either the service or the playlist is missing; AudioServiceReceiver uses this to
	 * ignore broadcasts meant for other playlists.
	 */
	final boolean isPlayingThisPlaylist()
	{
		boolean isThisPlaylist;
		if (audioService == null || playlist  == null)
			isThisPlaylist = false;
		else
			isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
		return isThisPlaylist;
	}

	private boolean isPhoneIdle()
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Returns true when no TelephonyManager is available or the device reports a phone type
		// other than PHONE_TYPE_NONE; the ringtone action and its context-menu entry depend on it.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private Intent buildShareIntent()
	{
		String text = "";
		// While the service is active, the text is the now-playing title wrapped in "listening
		// to", skipped when it is empty or equals the no-track text. The item's URI is appended
		// when the item shows it.
		if (audioService != null && audioService.isActive())
		{
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
				text = getString(R.string.listening_to, trackTitle);
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri())
			{
				if (text.length() > 0)
					text += " ";
				text += item.getUri();
			}
		}
		else
		{
			// Without active playback, the share text describes the playlist's selected item;
			// index -1 leaves the text empty.
			if (playlist != null && playlist.getCurrentIndex() != -1)
			{
				AudioItem selectedItem = playlist.getCurrentItem();
				text = describeItem(selectedItem);
			}
		}
		// Empty text at this point falls back to "listening to" plus the app title for the current
		// theme.
		if (text.length() == 0)
		{
			String appName = MenuHelper.getTitle(this, themeIndex);
			text = getString(R.string.listening_to, appName);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	private void showRefreshProgress()
	{
		// If the menu has not been built, only the request is remembered and onCreateOptionsMenu
		// shows the spinner later.
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		}
		else
			progressWhenReady = true;
	}

	final void hideRefreshProgress()
	{
		if (refreshItem != null)
			refreshItem.setActionView(null);
		progressWhenReady = false;
	}

	/**
	 * Acts only when the service plays this playlist. The title is written only when the title
	 * view is not cached, and a position of -1 shows 0:00. The one-second tick is posted only
	 * while playing and once the time view has been found. The buttons are updated last in every
	 * case where the service plays this list.
	 */
	final void updateNowPlaying()
	{
		if (audioService != null)
		{
			boolean isThisPlaylist = isPlayingThisPlaylist();
			if (isThisPlaylist)
			{
				if (audioService.isActive())
				{
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					int pos = audioService.getPosition();
					if(pos != -1) {
						setElapsedText(TimeFormatter.format(pos));
					}
					else
					{
						setElapsedText("0:00");
					}

					if (audioService.isPlaying() && timeCurrentView != null)
						timeCurrentView.postDelayed(tickRunnable, 1000);
				}
				else
					setElapsedText("0:00");
				updatePlayButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * The playlist is handed to the manager through its static slot before the SAVE intent starts,
	 * so the service has the list when it handles the request.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57099.PlaylistManager.action.SAVE",
				null, this, Radio57099_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57099_playlist.json");
		Radio57099_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play, pause and stop become intents to the bound service and do nothing before it connects.
	 * Prev and next go to the service only when it plays this playlist; otherwise they move the
	 * local selection and redraw the list. The shuffle and repeat boxes cycle through the stored
	 * modes.
	 */
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			int id = v.getId();
			if (id == R.id.play)
			{
				// Play resends this playlist first, so the service plays the list on screen even
				// if it held another one.
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					// Without a playlist track 0 is requested; otherwise the playlist's current
					// index is passed as it is. The player type value matches the one used when
					// binding in onStart.
					int track = 0;
					if (playlist != null)
						track = playlist.getCurrentIndex();
					intent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", track);
					intent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev)
			{
				boolean updateNeeded = false;
				// isPlayingThisPlaylist() is true only with a connected service, so the service
				// calls below cannot hit a null audioService.
				if (isPlayingThisPlaylist())
				{
					Intent intent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.previous();
					updateNeeded = true;
				}
				else
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				if (updateNeeded)
				{
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
			else if (id == R.id.next)
			{
				boolean updateNeeded = false;
				if (isPlayingThisPlaylist())
				{
					Intent intent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.moveToNext(AdvanceReason.MANUAL);
					updateNeeded = true;
				}
				else
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				if (updateNeeded)
				{
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				PlaylistMode mode = getPlaylistMode();
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL, so the toggle always
				// lands on one of the two modes.
				if (mode == PlaylistMode.SEQUENTIAL)
					setPlaylistMode(PlaylistMode.SHUFFLE,
							"Shuffle is on.");
				else
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							"Shuffle is off.");
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF based on the stored value,
				// defaulting to OFF when nothing is stored.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(
						"com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (mode)
				{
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean result;
		int itemId = item.getItemId();
		// Menu items with id -1 are not list actions. For the rest, the item id holds the adapter
		// position, as onCreateContextMenu sets it, and listOffset turns it into a playlist index.
		// The group id selects the action. Each case that breaks counts as handled; unknown groups
		// return the superclass result directly.
		if (itemId == -1)
			result = super.onContextItemSelected(item);
		else
		{
			int groupId = item.getGroupId();
			int position = listOffset + itemId;
			switch (groupId)
			{
				// Set as ringtone.
				case 1:
					if (ringtoneEnabled)
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					break;
				// Set as notification sound.
				case 2:
					if (notificationEnabled)
						setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					break;
				// Set as alarm sound.
				case 3:
					if (alarmEnabled)
						setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					break;
				// Share.
				case 4:
					Intent intent = null;
					if (shareEnabled)
					{
						if (playlist != null)
						{
							AudioItem item1 = playlist.getItem(position);
							if (item1 != null)
							{
								String text = describeItem(item1);
								if (text.length() == 0)
								{
									String appName = MenuHelper.getTitle(this, themeIndex);
									text = getString(R.string.listening_to, appName);
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, text);
							}
							else
								Toast.makeText(this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
						}
						else
							Toast.makeText(this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						if (intent != null)
							startActivity(intent);
					}
					break;
				// Track info.
				case 6:
					// Only records the item and shows progress dialog 3; the actual fetch starts
					// in onPrepareDialog for that id.
					if (playlist != null)
					{
						AudioItem item1 = playlist.getItem(position);
						if (item1 != null)
						{
							item1.getSource().isLiveStream();
							trackInfoItem = item1;
							showDialog(3);
						}
					}
					break;
				// Play the selected track.
				case 14:
					playTrack(position);
					break;
				case 15:
					playTrack(position);
					break;
				// Pause the selected track.
				case 16:
					// Pause, stop and reset act on the service only when it holds this playlist
					// and the chosen row is its current track; otherwise pause and stop do
					// nothing.
					boolean playSelected = false;
					if (audioService != null && playlist != null)
					{
						playSelected = playlist.isSamePlaylist(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(position);
						if (playSelected)
						{
							audioService.syncPlaylist();
							audioService.setAutoResume(false);
							Intent in = new Intent(audioService.getPauseAction(),
									null, this, audioService.getClass());
							startService(in);
						}
					}
					break;
				// Stop the selected track.
				case 17:
					playSelected = false;
					if (audioService != null && playlist != null)
					{
						playSelected = playlist.isSamePlaylist(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(position);
						if (playSelected)
						{
							audioService.syncPlaylist();
							audioService.setAutoResume(false);
							Intent in = new Intent(audioService.getStopAction(),
									null, this, audioService.getClass());
							startService(in);
						}
					}
					break;
				// Reset the saved position of the selected track.
				case 18:
					playSelected = false;
					if (audioService != null && playlist != null)
					{
						playSelected = playlist.isSamePlaylist(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(position);
						// For the track in play the player is released before its saved progress
						// is set to 0. For any other track only the cached progress is reset, and
						// that needs a connected cache service. The list is redrawn only when
						// something was reset.
						if (playSelected)
						{
							audioService.syncPlaylist();
							audioService.setAutoResume(false);
							audioService.releasePlayer();
							playSelected = true;
							if (audioCacheService != null)
								audioCacheService.setProgress(playlist.getUriAt(position), 0);
						}
						else
						{
							if (audioCacheService != null)
							{
								playSelected = true;
								audioCacheService.setProgress(playlist.getUriAt(position), 0);
							}
						}
						if (playSelected)
						{
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					break;
				// Download and play.
				case 11:
					if (playlist != null)
					{
						AudioItem selection = playlist.getItem(position);
						// Only downloadable items that are not live streams are fetched. A
						// connected cache service is called directly; otherwise a DOWNLOAD intent
						// carries the URI and the autoplay flag.
						if (selection != null && selection.isDownloadable() && !selection.getSource().isLiveStream())
						{
							if (audioCacheService != null)
								audioCacheService.download(selection.getUri(), false, true);
							else
							{
								Intent intent1 = new Intent(
										"com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent1.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", selection.getUri());
								intent1.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", true);
								startService(intent1);
							}
						}
					}
					break;
				// Download without playing.
				case 12:
					if (playlist != null)
					{
						AudioItem selection = playlist.getItem(position);
						if (selection != null && selection.isDownloadable() && !selection.getSource().isLiveStream())
						{
							if (audioCacheService != null)
								audioCacheService.download(selection.getUri(), false, false);
							else
							{
								Intent intent1 = new Intent(
										"com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent1.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", selection.getUri());
								intent1.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", false);
								startService(intent1);
							}
						}
					}
					break;
				// Cancel the download.
				case 13:
					// Cancelling requires a connected cache service; unlike download and delete,
					// there is no intent fallback.
					if (playlist != null && audioCacheService != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null)
							audioCacheService.cancelDownload(audioItem.getUri());
					}
					break;
				// Delete the download.
				case 19:
					if (playlist != null)
					{
						// Delete works like download: it calls the connected cache service, or
						// else sends a DELETE intent with the URI.
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
							if (audioCacheService != null)
								audioCacheService.deleteCachedFile(audioItem.getUri());
							else
							{
								Intent intent1 = new Intent(
										"com.mivorio.dev315366.app339857.AudioCache.action.DELETE",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent1.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", audioItem.getUri());
								startService(intent1);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			// Handled item.
			result = true;
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The controls layout is inflated into the stub; if inflation yields no view, the stub is
		// hidden.
		ViewStub vs = (ViewStub) findViewById(R.id.music_controls);
		if (vs != null)
		{
			vs.setLayoutResource(R.layout.radio_controls);
			// NO_ID (-1) lets the inflated view keep the id from its own layout, so findViewById
			// for the buttons below still works.
			vs.setInflatedId(-1);
			View inflatedView = vs.inflate();

			if (inflatedView == null)
				vs.setVisibility(View.GONE);
			else
			{
				TextView trackTitle = (TextView) inflatedView.findViewById(R.id.track_title);
				if (trackTitle != null)
				{
					// parseColor throws IllegalArgumentException for text it cannot parse; the
					// catch then keeps the layout's own color.
					try
					{
						trackTitle.setTextColor(
								Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException ex)
					{
					}
				}
			}
		}

		// Handle the click on the Play button.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);

		// Handle the click on the Pause button.
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		// Handle the click on the Stop button.
		if (stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);

		// Set up colors.
		if (themeIndex == -1)
			themeIndex = MenuHelper.getThemeId(this);
		ActionBar ab = getSupportActionBar();
		if (ab != null)
		{
			MenuHelper.setupActionBar(ab, false, themeHelper.get(this, "list"));
			MenuHelper.applyTheme(this, ab, themeIndex);
		}

		// The context menu is registered on the list so long presses reach onCreateContextMenu.
		ListView lv = getListView();
		registerForContextMenu(lv);

		// Handle the loading of the background image.
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.radio57099_background_image);
		}
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null)
		{
			// The top byte of the color is its alpha, so the frosting layer partly shows the
			// background image beneath it.
			frostingView.setBackgroundColor(0x7F333333);
		}

		boolean restoringTrackInfo = false;
		// Restore the state.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A dialog that was showing, or a fetch that was pending, counts as restoring track
			// info; that changes the max age passed to loadPlaylist below.
			restoringTrackInfo = trackInfoItem != null || showingTrackInfo;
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
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		listNeedsUpdate = false;
		// When the manager is idle the playlist is set up now: expandable lists are loaded from
		// the saved JSON, and others are built directly from the resource arrays and shown at
		// once.
		if (!Radio57099_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio57099_track_types,
					R.array.Radio57099_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				loadPlaylist((!showingTrackInfo && !restoringTrackInfo) ?
						DateUtils.DAY_IN_MILLIS : 0);
			}
			else
			{
				PlaylistBuilder pb = new PlaylistBuilder(this);
				playlist = pb.setPath("Radio57099/radio_playlist_339857_315366_57099").
						setTracks(this, R.array.Radio57099_track_files,
								R.array.Radio57099_track_titles,
								R.array.Radio57099_track_descriptions,
								R.array.Radio57099_track_types).
						setLoadMode(PlaylistLoadMode.AUTOMATIC).
						setPlaylistMode(getPlaylistMode()).
						setRepeatMode(RepeatMode.OFF).
						setOwner(getClass().getName()).
						build();
				updateListView(lv);
			}
		}
		else
		{
			// While the manager is busy its result will arrive by broadcast. Only a fresh start
			// recomputes expandability, since a recreated activity already restored it from the
			// bundle.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio57099_track_types, R.array.Radio57099_track_files);
				if (playlistExpandable)
				{
					needRefreshAction = true;
				}
			}

			if (Radio57099_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}
		// Hardware volume keys then adjust music playback volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		ActivityHook.attach(this);
		// Records the current display rotation.
		Display display = ((WindowManager)
				getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			rotation = display.getRotation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// The menu item id stores the adapter position, not the playlist index;
		// onContextItemSelected adds listOffset back.
		int position = info.position + listOffset;
		if(playlist != null) {
			if (playlist.isValidIndex(position))
			{
				AudioItem item = playlist.getItem(position);
				if (item != null)
				{
					menu.setHeaderTitle(item.getTitle());
					// Track info is offered only when the position holds an item; otherwise a
					// generic header is shown.
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				}
				else
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				// Each action appears only when its flag is set, and the ringtone action also
				// needs isPhoneIdle().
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
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share provider gets its intent once, when the menu is built, so it holds the text
		// from that moment.
		if (showShare)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider sap = (ShareActionProvider) shareItem.getActionProvider();
				sap.setShareHistoryFileName("share_history.xml");
				sap.setShareIntent(buildShareIntent());
			}
		}
		else
			menu.removeItem(R.id.share);

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only for expandable playlists, and a spinner requested before
		// the menu existed is shown now.
		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (progressWhenReady)
				showRefreshProgress();
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		// A running track info task is cancelled and the service and image references dropped so
		// the destroyed activity is not reached through them.
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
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
		// Adapter position plus listOffset gives the playlist index; a negative result starts
		// nothing.
		int track = position + listOffset;
		if(track >= 0) {
			playTrack(track);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// The stop item always counts as handled even without a service. Refresh saves the scroll
		// position before expanding so the reloaded list returns to it. The shuffle items set the
		// mode but stay unhandled, so they still pass to MenuHelper and the superclass. The repeat
		// items count as handled only when a playlist exists.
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
				savePlaybackState();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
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
				Toast.makeText(this, R.string.no_current_track,
						Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}

		// Ids not handled here go to MenuHelper first, then to the superclass.
		if (!handled) {
			handled = MenuHelper.handleOptionsItem(this, item);
			if (!handled)
				handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	protected void onPause()
	{
		ActivityTracker.onPause(this);
		super.onPause();
		// Saves scroll, player state and current track every time the screen loses focus.
		savePlaybackState();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		// For dialog 2 each optional field shows its heading, divider and text only when the value
		// is non-empty, and hides all three otherwise; an empty title falls back to the no-title
		// string.
		if (id == 2)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView trackInfoTitleView = (TextView)
						trackInfoView.findViewById(R.id.title_text);
				if (trackInfoTitleView != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						trackInfoTitleView.setText(trackInfoTitle);
					else
						trackInfoTitleView.setText(
								getString(R.string.track_has_no_title));
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView)
						trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistTextView != null)
					{
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistTextView != null)
						artistTextView.setVisibility(View.GONE);
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView)
						trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumTextView != null)
					{
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumTextView != null)
						albumTextView.setVisibility(View.GONE);
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView)
						trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearTextView != null)
					{
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearTextView != null)
						yearTextView.setVisibility(View.GONE);
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView)
						trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastTextView != null)
					{
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastTextView != null)
						shoutcastTextView.setVisibility(View.GONE);
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView)
						trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionTextView != null)
					{
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						ScrollView sv = (ScrollView)
								trackInfoView.findViewById(R.id.scrollview);
						// Scrolling is posted so it runs after the description has been laid out
						// and the saved offset can be reached.
						if (sv != null)
							sv.post(new ServiceScrollToRunnable(this, sv));
					}
				}
				else
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionTextView != null)
						descriptionTextView.setVisibility(View.GONE);
				}
			}
		}
		else if (id == 3)
		{
			// Dialog 3 starts the fetch that fits the item. Live streams go to ArtTask, bundled
			// assets are read through an AssetFileDescriptor, and anything else goes to
			// FileTrackInfoTask by URI. Each task is stored in trackInfoTask so onDestroy can
			// cancel it.
			AudioItem item = trackInfoItem;
			if (item != null)
			{
				if (item.getSource().isLiveStream())
				{
					trackInfoItem = item;
					MetadataHandler getter = new MetadataHandler(this, item);
					ArtTask artTask = new ArtTask(getter);
					trackInfoTask = artTask;
					artTask.execute(item.getUri());
				}
				else
				{
					trackInfoItem = item;
					ServiceTrackInfoHandler trackInfoHandler = new ServiceTrackInfoHandler(this, item);
					if (item.isAsset())
					{
						MetadataTask metadataTask = new MetadataTask(trackInfoHandler);
						trackInfoTask = metadataTask;
						try
						{
							String filename = item.getUri();
							// Assets are opened relative to the playlist folder when one is set:
							// folder "radio" and URI "a.mp3" open "radio/a.mp3".
							String assetFolder = (playlist != null) ? playlist.getFolder() : null;
							if (assetFolder != null && !"".equals(assetFolder))
								filename = assetFolder + "/" + filename;
							AssetFileDescriptor afd = getAssets().openFd(filename);
							metadataTask.execute(afd);
						}
						catch (IOException ex)
						{
							// If the asset cannot be opened, the pending task and item are cleared
							// and the details for the item are shown from the handler instead.
							ex.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null)
								handler.post(new ShowTrackDetailsService(this, item));
						}
					}
					else
					{
						FileTrackInfoTask fileTask = new FileTrackInfoTask(trackInfoHandler);
						trackInfoTask = fileTask;
						fileTask.execute(item.getUri());
					}
				}
			}
			else
			{
				// With no item to look up, an error toast is posted to the UI thread.
				if (handler != null)
					handler.post(new ServiceTrackInfoErrorToast(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Only expandable playlists reload on restart: EXPANDED status leads to a fresh expansion,
		// SAVED to a load with a one-day max age, and any other status to nothing.
		if (playlistExpandable)
		{
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio57099_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Records that the activity is being recreated for a configuration change; onPause clears
		// the flag.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();

	}

	@Override
	protected void onRestoreInstanceState(Bundle icicle)
	{
		super.onRestoreInstanceState(icicle);
		listState = icicle.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outSate)
	{
		// Every key written here matches a key read in onCreate or onRestoreInstanceState. The
		// dialog scroll offset is captured only while the track info dialog is showing.
		super.onSaveInstanceState(outSate);
		listState = getListView().onSaveInstanceState();
		outSate.putParcelable("listState", listState);
		if (trackInfoItem != null)
			outSate.putParcelable("GettingTrackInfo", trackInfoItem);
		outSate.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				outSate.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outSate.putString("TrackInfoTitle", trackInfoTitle);
		outSate.putString("TrackInfoAlbum", trackInfoAlbum);
		outSate.putString("TrackInfoArtist", trackInfoArtist);
		outSate.putString("TrackInfoYear", trackInfoYear);
		outSate.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outSate.putString("TrackInfoDescription", trackInfoDescription);
		outSate.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outSate.putBoolean("NeedRefreshAction", needRefreshAction);
		outSate.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outSate.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityTracker.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), themeIndex);
		playbackSource = PodcastPreferences.getPlayMode(this);
		// Binding happens only when neither connected nor already pending; playTrack may have
		// started a bind earlier.
		if (!bound && !bindRequested)
		{
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev315366.app339857.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only when its field is null; onStop unregisters
		// it and clears the field, so one registration exists per start.
		if (audioReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339857.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio57099.AudioServiceReceiver(this);
			if (audioReceiver != null)
				registerReceiver(audioReceiver, filter);
		}
		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app339857.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio57099.SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}
		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app339857.Radio57099.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app339857.Radio57099.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app339857.Radio57099.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app339857.Radio57099.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app339857.Radio57099.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio57099.PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}
		// Refreshes the display right away in case the service is already connected from an
		// earlier bind.
		updateNowPlaying();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// The playlist is saved only when it is expandable and the manager is not already saving
		// or expanding it.
		if (playlistExpandable && !Radio57099_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		if(cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// A pending bind is unbound as well, so a connection requested but not yet reported is not
		// left open after stop.
		if (bound || bindRequested)
		{
			unbindService(playerConnection);
			bound = false;
			bindRequested = false;
		}
		if (audioReceiver != null)
		{
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Cached views are cleared so the next start looks them up again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	private class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio57099 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Cache broadcasts need no handling in this activity.
		}
	}

	/**
	 * Ignores every broadcast unless the service is playing this playlist. STATE_CHANGED must
	 * carry a state name that matches a PlaybackState constant, or valueOf throws.
	 */
	private class AudioServiceReceiver extends BroadcastReceiver {
		final Radio57099 activity;

		public AudioServiceReceiver(Radio57099 radio57099) {
			super();
			activity = radio57099;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean isThisPlaylist = activity.isPlayingThisPlaylist();
			if (!isThisPlaylist)
				return;
			if ("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED".equals(action)) {
				String playbackString = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 0);
				PlaybackState playbackState = PlaybackState.valueOf(playbackString);
				switch (playbackState) {
					// Playing and Preparing show the pause button and stop the ticker. Stopped
					// resets progress and clears the title unless it is the no-track text. Paused
					// starts the ticker on the elapsed time. Any state change then redraws the
					// list rows.
					case Playing:
						updateNowPlaying();
						updatePlayButtons(true);
						activity.stopTicker();
						break;
					case Preparing:
						if (activity.audioService != null)
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						updatePlayButtons(true);
						activity.stopTicker();
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setElapsedText("0:00");
						break;
					case Stopped: {
						activity.resetProgress();
						updatePlayButtons(false);
						activity.stopTicker();
						if (activity.statusText != null && !activity.statusText.equals(Radio57099.this.getString(R.string.no_track)))
							activity.setTrackTitle("");
						break;
					}
					case Paused:
						updatePlayButtons(false);
						activity.startTicker();
						break;
					default:
						break;
				}
				BaseAdapter bs = (BaseAdapter) getListAdapter();
				if (bs != null)
					bs.notifyDataSetChanged();
			} else if ("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED".equals(action)) {
				// The position, in the units TimeFormatter takes, drives both the seek bar and the
				// elapsed label; without a seek bar only the label changes.
				if (activity.seekBar != null) {
					int pos = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(pos);
					String text = TimeFormatter.format(pos);
					activity.setElapsedText(text);
				} else {
					int pos = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0);
					String text = TimeFormatter.format(pos);
					activity.setElapsedText(text);
				}
			} else if ("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no-track string; while the service is stopped, new text
				// is blanked unless the title already shows the no-track string.
				if (text == null || text.length() == 0)
					text = getString(R.string.no_track);
				else if (activity.audioService != null) {
					PlaybackState state = activity.audioService.getState();
					if (state == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(Radio57099.this.getString(R.string.no_track)))
						text = "";
				}
				activity.setTrackTitle(text);
			} else if ("com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED".equals(action)) {

			} else if ("com.mivorio.dev315366.app339857.broadcast.ERROR".equals(action)) {
				// A service error message replaces the track title; no message leaves the title
				// unchanged.
				String message = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.ERROR_MESSAGE");
				if (message != null)
					activity.setTrackTitle(message);
			}
		}
	}

	/**
	 * Handles the manager's results. LOADED and EXPANDED adopt the manager's playlist, apply the
	 * stored repeat and shuffle modes, reconcile it with the service and redraw the list.
	 * NOT_LOADED falls back to expansion, and an ERROR with ERROR_EXPANDING removes the spinner.
	 */
	private class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio57099 activity;
		public PlaylistManagerReceiver(Radio57099 radio57099) {
			super();
			activity = radio57099;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean sharedPlaylist;
			if ("com.mivorio.dev315366.app339857.Radio57099.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// sharedPlaylist is computed before the playlist is replaced: true when the
				// service has no playlist or holds the same one as the activity's old list.
				sharedPlaylist = activity.audioService != null &&
						(activity.audioService.getPlaylist() == null ||
						activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

				RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				PlaylistMode playlistMode = getPlaylistMode();

				Playlist externalPlaylist = Radio57099_PlaylistManager.getCurrentPlaylist();
				if (externalPlaylist != null) {
					activity.playlist = externalPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.syncServicePlaylist(activity.playlist);
					updateListView(getListView());
					// Only the load path saves right away; expansion was already asked to save
					// after expanding through its intent extra.
					savePlaylist();
					if (sharedPlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.syncPlaylist();
					}
					updateNowPlaying();
					// A paused session of this list gets its time ticker restarted after the
					// reload.
					if (activity.audioService != null && isPlayingThisPlaylist()
							&& activity.audioService.getState() == PlaybackState.Paused) {
						activity.startTicker();
					}
				}
			} else if ("com.mivorio.dev315366.app339857.Radio57099.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
			} else if ("com.mivorio.dev315366.app339857.Radio57099.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				sharedPlaylist = activity.audioService != null &&
						(activity.audioService.getPlaylist() == null ||
						activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

				RepeatMode repeatMode = RepeatMode.valueOf(context.getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				PlaylistMode playlistMode = getPlaylistMode();

				Playlist externalPlaylist = Radio57099_PlaylistManager.getCurrentPlaylist();
				if (externalPlaylist != null) {
					activity.playlist = externalPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.syncServicePlaylist(activity.playlist);
					updateListView(getListView());
					if (sharedPlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.syncPlaylist();
					}
				}
				// The spinner is hidden even when the manager returned no playlist.
				hideRefreshProgress();
			} else if ("com.mivorio.dev315366.app339857.Radio57099.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

			} else if ("com.mivorio.dev315366.app339857.Radio57099.PlaylistManager.broadcast.ERROR".equals(action)) {
				String playlistStatusString = intent.getStringExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.STATUS");
				if (playlistStatusString != null) {
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(playlistStatusString);
					switch (playlistStatus) {
						case ERROR_EXPANDING:
							hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}


}
