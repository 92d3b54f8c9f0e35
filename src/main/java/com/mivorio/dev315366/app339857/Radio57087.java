/*
 * Shows a fixed list of radio tracks and lets the user play, pause, stop, skip, shuffle and repeat
 * them through a bound AudioService. It keeps the list, title and elapsed time in step with that
 * service. On create it either builds the playlist straight from resource arrays or asks
 * Radio57087_PlaylistManager for a saved or expanded copy, which arrives later through
 * Radio57087$PlaylistManagerReceiver. onStart binds the service and registers the three receivers,
 * and onStop saves, unbinds and unregisters them, so broadcasts reach the screen only between
 * those two calls. The receivers and helper classes work on the package-visible fields directly,
 * and each row's context menu offers track info, sharing and sound assignment.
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

public class Radio57087 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * True when the track resources can be expanded by the playlist manager. In that case the
	 * playlist comes from a saved or expanded copy, and onStop and onRestart talk to the manager.
	 */
	private boolean playlistExpandable;
	private boolean retainingInstance;
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner request made before the options menu existed; onCreateOptionsMenu honors
	 * it, and it survives recreation through the saved bundle.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps its refresh item; it is set only when the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, then cleared so it is
	 * applied only once.
	 */
	private Parcelable listState;
	private ImageView backgroundImage;	
	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it from MenuHelper.
	 */
	int themeId = -1;
	/**
	 * Added to a list position to get the playlist index in clicks and context menus.
	 */
	private int listOffset;
	/**
	 * Cached title view. playTrack and onStop null it, which also makes the next updatePlaybackUi
	 * re-read the title from the service.
	 */
	private TextView trackTitleView;
	private PlaybackSource sourceType = PlaybackSource.STREAM;
	/**
	 * The activity's own playlist; comparing it with the service's playlist through matches()
	 * decides whether broadcasts and controls concern this screen.
	 */
	Playlist playlist;
	PendingTask playlistLoadTask;
	private Radio57087$PlaylistManagerReceiver playlistReceiver;
	TextView timeCurrentView;		
	SeekBar seekBar;
	/**
	 * Last text given to setTrackTitle. It is kept even when the view is missing, saved across
	 * recreation, and compared with the no-track string by the service receiver.
	 */
	String statusText;	
	/**
	 * One reused toast, so rapid mode changes replace the message on screen instead of queueing
	 * more toasts.
	 */
	private Toast statusToast = null;
	AudioService audioService;	
	private Radio57087$AudioServiceReceiver audioServiceReceiver;
	private Radio57087$SetRingtoneReceiver ringtoneReceiver;	
	AudioCacheService audioCacheService;	
	boolean serviceBound = false;
	/**
	 * Marks a bind that has been requested, so onStart and playTrack do not bind twice; onStop
	 * unbinds when either this or serviceBound is set.
	 */
	private boolean serviceStartRequested = false;
	boolean serviceReady;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;
	boolean trackInfoRequested = false;
	/**
	 * True while the track info dialog is open. It is saved and restored together with the
	 * trackInfo strings and trackInfoScrollY so the dialog can be refilled after recreation.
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
	 * Item whose info is being looked up. It is set before the progress dialog is shown, and
	 * onPrepareDialog reads it to choose the lookup task.
	 */
	AudioItem pendingTrackInfoItem;
	TrackInfoTask trackInfoTask;	
	private Radio57087CacheSyncTask metadataTask;
	/**
	 * When set, the next refreshListAdapter with a playlist and a service starts track 0 if
	 * needed, then clears it.
	 */
	boolean playlistSyncPending;
	private static boolean sAutoStart = true;
	/**
	 * Created on the UI thread, so runnables posted to it from onPrepareDialog run there.
	 */
	private final Handler handler = new Handler();	
	private int displayRotation = -1;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private static ThemeHelper sStyleHelper = new ThemeHelper();
		
	private ServiceConnection playerServiceConnection = new AudioServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);
	/**
	 * Runs the controls blink runnable. It is started in the Paused state and stopped, with the
	 * time view made visible again, in the other states.
	 */
	ProgressTicker positionTimer = new ProgressTicker(new ControlsBlinkRunnable(this));
	/**
	 * Posted one second ahead by updatePlaybackUi while the service is playing.
	 */
	Runnable positionUpdater = new ProgressUpdateRunnable(this);

	// Members the helpers reach through these bridges, named as in Radio57096 and Radio57101.
	static String formatTime(int position) { return TimeFormatter.format(position); }
	/**
	 * True only with a bound cache service and an existing cached file for the uri, as isCached
	 * decides.
	 */
	static boolean hasCachedCopy(Radio57087 radio, String uri) { return radio.isCached(uri); }
	static boolean access$3700() { return true; }
	static void clearPendingTrack(Radio57087 radio) { radio.pendingTrackInfoItem = null; }
	static boolean autoResume() { return false; }
	static void resetTrackInfoScroll(Radio57087 radio) { radio.trackInfoScrollY = 0; }
	static void clearTrackInfoTask(Radio57087 radio) { radio.trackInfoTask = null; }
	static void showElapsedTime(Radio57087 radio, String s) { radio.setCurrentTimeText(s); }
	static void startTimeBlink(Radio57087 radio) { radio.positionTimer.start(); }
	static void playFirstTrack(Radio57087 radio) { radio.playTrack(0); }
	static void clearPendingRefresh(Radio57087 radio) { radio.playlistSyncPending = false; }
	static void clearPendingTask(Radio57087 radio) { radio.playlistLoadTask = null; }
		
	/**
	 * Builds the "listening to" line for an item. It takes the title followed by whichever of
	 * album, artist and year (the year comes from getYear into shoutcast) are non-empty,
	 * comma-separated in parentheses. For example title "Song", album "A", no artist and year
	 * "1999" give "Song (A, 1999)". With no title, the uri alone is used. An empty result returns
	 * "" so callers can substitute their own fallback.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text = "";
	
		if (item != null) {
			String songTitle = item.getTitle();
			if (songTitle != null && songTitle.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist(); 
				String shoutcast = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasShoutcast = shoutcast != null && shoutcast.length() > 0;
				// Parentheses are added only when at least one of the three parts is present, so a
				// bare title never gets an empty "()".
				if (hasAlbum || hasArtist || hasShoutcast) {
					text = songTitle + " (";
					if (hasAlbum) {
						text += album;
						if (hasArtist) {
							text += ", " + artist;
						}
						if (hasShoutcast) {
							text += ", " + shoutcast;
						}
					}
					else if (hasArtist) {
						text += artist;
						if (hasShoutcast) {
							text += ", " + shoutcast;
						}
					}
					else if (hasShoutcast) {
						text += shoutcast;
					}
					
					text += ")";
				}
				else {
					text = songTitle;
				}
				
				// The uri is appended only to titled items; an untitled item already uses the uri
				// as its whole text.
				if (item.showsUri()) {
					if (text.length() > 0) {
						text += " ";
					}
					
					text += item.getUri();
				}
			}
			else {
				String title = item.getUri();
				if (title != null && title.length() > 0) {
					text = item.getUri();
				}
			}
		}
				
		// An empty result stays empty instead of becoming the format string around nothing, which
		// lets createShareIntent and the share menu detect it.
		return text.length() == 0 ? "" : getString(R.string.listening_to, text);
	}
	
	/**
	 * Hands one playlist item to SetRingtoneService as a ringtone, notification or alarm sound. It
	 * first checks, in order, that external storage is mounted, a playlist exists, the index is
	 * valid and the item is not a live stream. For ringtones it also checks that the device has
	 * telephony. Each failed check shows a long toast instead. type must be one of the three
	 * RingtoneManager types, or getSoundTypeName throws while building the storage and live-stream
	 * messages.
	 */
	private void setItemAsSound(int position, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (item != null) {
					if (item.getSource().isLiveStream()) { 
						Toast.makeText(this, 
							getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
								Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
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
					getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}					
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillis as the
	 * MAX_AGE_MILLISECS extra. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57087.PlaylistManager.action.LOAD", null, 
				this, Radio57087_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57087_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
		
	/**
	 * Shows the current playlist in the list. It creates the adapter on first use and swaps the
	 * playlist into it afterwards, then restores the scroll position written by saveListPosition.
	 * A null listView makes the whole call a no-op, including the pending-sync check. With
	 * playlistSyncPending set, it starts track 0 when the service is stopped or is active on a
	 * different playlist.
	 */
	void refreshListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio57087));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {			
				// With nothing saved, index 0 and offset 0 scroll the list to the top.
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// The flag is cleared only once both a playlist and a service exist, so a refresh
			// before binding keeps it for a later call.
			if (playlistSyncPending && playlist != null && audioService != null) {
				boolean isCurrent = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isActive() && !isCurrent)) {
					playTrack(0);										
				}
				
				playlistSyncPending = false;
			}
		}
	}
	
	/**
	 * Brings the given playlist in line with the service's current track and state,
	 * then hands it to the service.
	 */
	static void applyPlaylistToService(Radio57087 activity, Playlist playlist) {
		if (activity.audioService != null && playlist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				// A service playlist that differs from the activity's is used only when
				// isSamePlaylist says it is the same underlying playlist; an unrelated one makes
				// the method return without handing anything over.
				if (!servicePlaylist.matches(activity.playlist)) {
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						return;
					}
					
					int index = servicePlaylist.getCurrentIndex();
					// The service's stored index is trusted only while it still points at the item
					// the service is playing. Otherwise the current item is looked up in the new
					// playlist by identity, then by uri, and ends at -1 if neither finds it.
					if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), activity.audioService.getCurrentItem())) {
						AudioItem currentItem = activity.audioService.getCurrentItem();
						if (currentItem != null) {
							index = playlist.indexOf(currentItem);
							if (index == -1) {
								index = playlist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					
					// An index of -1, or one outside the new playlist, leaves the new playlist's
					// current index unchanged.
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				
				// This also runs when the playlists already match, so whenever the service had a
				// playlist the new copy takes the service's playback state.
				playlist.setPlaybackState(activity.audioService.getState());
			}
			
			// Also reached when the service had no playlist; the new playlist is then handed over
			// with no index or state changes.
			activity.audioService.setPlaylist(playlist);
			activity.audioService.syncPlaylist();
		}
	}
	
	/**
	 * Applies shuffle or sequential mode to both the activity's and the service's playlist
	 * objects. It persists the mode as PLAYLIST_MODE, where getPlaylistMode and the playlist
	 * receiver read it, and toasts the message when it is non-empty.
	 */
	private void setPlaylistMode(PlaylistMode mode, String statusMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (statusMessage != null && statusMessage.length() > 0) {
			showStatusToast(statusMessage);
		}
	}

	/**
	 * Same pattern as setPlaylistMode, except that the service is told through its own
	 * setRepeatMode. The stored REPEAT_MODE is what the repeat button cycles from and what the
	 * playlist receiver reapplies to loaded playlists.
	 */
	private void setRepeatMode(RepeatMode mode, String statusMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {            
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
       
		if (statusMessage != null && statusMessage.length() > 0) {
			showStatusToast(statusMessage);
		}
	}
	
	private void showStatusToast(String message) {
		if (message != null && message.length() > 0) {
			// Created lazily with empty text; setText then replaces the text for each message.
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}
	
	/**
	 * Passing true, as the Preparing and Playing states do, shows pause and hides play, but only
	 * while the service holds this activity's playlist. Passing false, or any other playlist,
	 * shows play and hides pause.
	 */
	void updatePlayPauseButtons(boolean showPlay) {
		boolean isServicePlaylist = showPlay && isServicePlayingPlaylist();  
		
		// Buttons are looked up lazily because they live in the controls layout inflated from the
		// ViewStub in onCreate.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		
		if (playButton != null) {
			if (isServicePlaylist) {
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
			if (!isServicePlaylist) {
				pauseButton.setVisibility(View.GONE);
			}
			else {
				pauseButton.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Starts the track at a playlist index. It marks the index current, hands the playlist to the
	 * service, turns auto-resume off and sends the play action with TRACK_INDEX. The adapter item
	 * is fetched before the service is checked, so position must be a valid adapter position.
	 * Without a service, only the current index changes.
	 */
	void playTrack(final int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", position);
			startService(intent);
			// Dropping the cached title view makes the next updatePlaybackUi re-read the
			// now-playing text for the new track.
			trackTitleView = null;
            // When not yet bound, it binds with the same intent and flags the request so onStart
            // does not bind again; once bound, the controls are updated at once.
            if (!serviceBound) {
				serviceStartRequested = true;
                bindService(intent, playerServiceConnection, Context.BIND_AUTO_CREATE);					
			}
			else {
				updatePlaybackUi();
			}			
		}
	}
	
	/**
	 * Looks the time view up on first use and caches it; a missing view silently drops the text.
	 */
	void setCurrentTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}
	
	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int type) {
		String name;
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
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return name;
	}
	
	/**
	 * Records the text in statusText before touching the view, so saved state and the receiver's
	 * no-track comparisons see it even when the view cannot be found.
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
	 * True only with a bound cache service, a non-empty uri, and an existing file at the path the
	 * cache service derives from that uri.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0 
				&& new File(audioCacheService.getPath(uri)).exists();
	}
	
	/**
	 * Rebuilds the playlist from the track resource arrays through the playlist manager. It builds
	 * a playlist with path, modes and owner, parks it in the manager's static current-playlist
	 * slot, and sends the resource ids with SAVE_AFTER_EXPANDING. The answer arrives as
	 * PLAYLIST_EXPANDED or an ERROR broadcast, either of which can end the spinner started here.
	 * If the builder returns null, it toasts and redraws the current list instead.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57087.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio57087_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this).setPath("Radio57087/radio_playlist_339857_315366_57087");
		// Repeat mode starts as OFF here; the receiver applies the saved REPEAT_MODE once the
		// expansion finishes.
		Playlist playlist = builder.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (playlist != null) {
			// Set before the service starts, since the receiver later takes the result from this
			// same static slot.
			Radio57087_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILES_RES_ID", R.array.Radio57087_track_files);
			intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio57087_track_titles);
			intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio57087_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio57087_track_types);			
			intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57087_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);			
			startService(intent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}


	/**
	 * Prefers the persisted PLAYLIST_MODE, then the activity playlist's mode, then the service's,
	 * and finally SEQUENTIAL. A stored name that is not a PlaylistMode constant makes valueOf
	 * throw rather than fall through.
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
	 * Stores the first visible row and its pixel offset from the list top in the activity's own
	 * preferences (getPreferences), which refreshListAdapter reads back; with no child views the
	 * offset is 0. It also records the playlist's player state and current index.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View firstView = getListView().getChildAt(0);
		int listTop = firstView == null ? 0 : firstView.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor  != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * True when a service is bound, this activity has a playlist, and matches() reports that the
	 * service holds the same one. A true result says nothing about whether the service is actually
	 * playing.
	 */
	final boolean isServicePlayingPlaylist() {
		return audioService != null && 
			playlist != null && 
			playlist.matches(audioService.getPlaylist());
	}
	
	/**
	 * Assumes telephony unless a TelephonyManager exists and reports PHONE_TYPE_NONE, so a missing
	 * manager counts as having telephony.
	 */
	private boolean hasTelephony()
    {
        boolean telephonyExists = true;
        TelephonyManager tm = 
                (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null)
        {
            switch (tm.getPhoneType())
            {
                case TelephonyManager.PHONE_TYPE_NONE:
                    telephonyExists = false;
                    break;
            }
        }
        
        return telephonyExists;
    }

	/**
	 * Builds a plain-text share intent. While the service is active, it uses the service's
	 * now-playing text (skipping the no-track text) plus the current item's uri when that item
	 * shows it. Otherwise it formats the playlist's current item with buildNowPlayingText. Any
	 * empty result becomes "listening to" the screen title from MenuHelper.
	 */
	private Intent createShareIntent() {
		String text = "";
		if (audioService != null && audioService.isActive()) {
			String serviceText = audioService.getNowPlayingText();
			if (serviceText != null && serviceText.length() > 0 && 
					!serviceText.equals(getString(R.string.no_track))) {	
				text = getString(R.string.listening_to, serviceText);
			}
						
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.showsUri()) {
					if (text.length() > 0) {
						text += " ";
					}
					
					text += item.getUri();
				}
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = buildNowPlayingText(playlist.getCurrentItem());
		}
		
		if (text != null && text.length() == 0) {
			text = getString(R.string.listening_to, MenuHelper.getTitle(this, themeId));
		}
		
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);  
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		
		return intent;
	}
	
	/**
	 * Puts an indeterminate progress view in the refresh item. Before the options menu exists, it
	 * only sets startProgressWhenReady so onCreateOptionsMenu can show the spinner later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}
	
	/**
	 * Clears the flag even without a menu item, so a spinner requested before the menu was built
	 * is not shown afterwards.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		
		startProgressWhenReady = false;
	}

	
	/**
	 * Refreshes title, elapsed time and play/pause buttons from the service, and does nothing
	 * unless the service holds this activity's playlist. The title is replaced only when
	 * trackTitleView is null, which happens after playTrack or onStop drop the cached view. An
	 * inactive service shows 0:00, and a playing one has the position updater posted one second
	 * later.
	 */
	final void updatePlaybackUi() {
		if (audioService != null) {
			if (isServicePlayingPlaylist()) {	
				if (audioService.isActive()) {
					if (trackTitleView == null) {												    
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int seekPosition = audioService.getPosition();
					// -1 is the service's no-position value and is shown as 0:00.
					if (seekPosition != -1) {
						setCurrentTimeText(TimeFormatter.format(seekPosition));
					}
					else {
						setCurrentTimeText("0:00");
					}

					if (audioService.isPlaying()) {
						if (timeCurrentView != null) {
							timeCurrentView.postDelayed(positionUpdater, 1000);
						}
					}
				}
				else {
					setCurrentTimeText("0:00");
				}
				
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}
				
	/**
	 * Parks the current playlist in the manager's static slot and asks the manager to write it to
	 * the JSON file; the receiver ignores the PLAYLIST_SAVED reply.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57087.PlaylistManager.action.SAVE", null, this, Radio57087_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57087_playlist.json");
		Radio57087_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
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
	 * Routes the control buttons. Play, pause and stop go to the service as start intents. Prev
	 * and next go to the service only when it holds this playlist, and otherwise just move the
	 * playlist's current index and redraw the list. The shuffle and repeat indicators toggle modes
	 * with a toast.
	 */
	@Override
	public void onClick(View view) {
				
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
	                Intent intent = new Intent(audioService.getPlayAction(), null, this,
	                		audioService.getClass());
	                // TRACK_INDEX is the playlist's current index, or 0 without a playlist;
	                // setPlaylist runs first so the service resolves that index against this
	                // playlist.
	                int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
	                intent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", trackIndex);
	    			intent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 3);

	                startService(intent);
				}
			}
			else if (viewId == R.id.pause) {
				if (audioService != null) {
                	startService(new Intent(audioService.getPauseAction(), 
                			null, this, audioService.getClass()));
				}
			}
			else if (viewId == R.id.stop) {
				if (audioService != null) {
                	startService(new Intent(audioService.getStopAction(), 
                			null, this, audioService.getClass()));
				}
			}
			else if (viewId == R.id.prev) {
				if (isServicePlayingPlaylist()) {
                	startService(new Intent(audioService.getPreviousAction(), 
                			null, this, audioService.getClass()));
				}
				else {
					// Without this playlist in the service, skipping only changes the playlist's
					// current index; nothing is sent to the service.
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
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
				if (isServicePlayingPlaylist()) {
                	startService(new Intent(audioService.getNextAction(), 
                			null, this, audioService.getClass()));
				}	
				else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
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
				// Any mode other than SEQUENTIAL counts as shuffle, so the toggle always lands on
				// one of the two modes.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			}
			else if (viewId == R.id.indicator_repeat_box) {
				SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE);
				RepeatMode mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the
				// stored mode rather than the playlist's.
				switch (mode) {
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
	
	/**
	 * Handles a row's context menu choice. The item id carries the row's list position set in
	 * onCreateContextMenu, listOffset turns it into a playlist index, and the group id selects the
	 * action. Unknown groups and an id of -1 go to the superclass. Every handled group returns
	 * true even when its guard skips the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
	    boolean result = false;
	    
	    int rowIndex = item.getItemId();
	    if (rowIndex != -1) {
	    	int index = rowIndex + listOffset;
	    	switch (item.getGroupId()) {
	    	case MENU_GROUP_RINGTONE:
	    		// Each sound action is also gated by the flag that decides whether
	    		// onCreateContextMenu offers it.
	    		if (ringtoneEnabled) {
	    			setItemAsSound(index, RingtoneManager.TYPE_RINGTONE);
	    		}
	    		break;
	    	case MENU_GROUP_NOTIFICATION:
	    		if (notificationEnabled) {
	    			setItemAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
    			}
	    		break;
	    	case MENU_GROUP_ALARM:
	    		if (alarmEnabled) {
	    			setItemAsSound(index, RingtoneManager.TYPE_ALARM);
	    		}
	    		break;
	    	case MENU_GROUP_SHARE:
	    		if (shareEnabled) {
	    			Intent intent = null;
	    			if (playlist != null) {
	    				AudioItem audioItem = playlist.getItem(index);
	    				if (audioItem != null) {	    				
	    					String text = buildNowPlayingText(audioItem);
	    					// An item with neither title nor uri yields empty text, which falls
	    					// back to the screen title.
	    					if (text != null && text.length() == 0) {
	    						text = getString(R.string.listening_to, MenuHelper.getTitle(this, themeId));
	    					}
	    			
	    					intent = new Intent(android.content.Intent.ACTION_SEND);  
	    					intent.setType("text/plain");
	    					intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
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
	    		break;
	    	case MENU_GROUP_GET_TRACK_INFO:
	    		if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getSource().isLiveStream();
						// The item is stored before showDialog so that onPrepareDialog can start
						// the right lookup for it.
						pendingTrackInfoItem = audioItem;	
	            		showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
	    		
	    		break;	    		
	    	case MENU_GROUP_DOWNLOAD_PLAY:
	    		if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// Live streams and items that are not downloadable are skipped without a
						// message. With the cache service bound the download starts directly;
						// otherwise a DOWNLOAD intent starts the service.
						if (audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
							if (audioCacheService != null) {
                                // The last argument mirrors the AUTOPLAY extra of the intent path,
                                // true for download-and-play.
                                audioCacheService.download(audioItem.getUri(), false, true);
				            }
				            else {
                                Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD", null, 
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", audioItem.getUri());
				                intent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", true);
					            startService(intent);
	    	            	}
	                	}
					}
				}
	    		
	    		break;
	    	case MENU_GROUP_DOWNLOAD_ONLY:
	    		if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// Same as download-and-play, with autoplay off in both paths.
						if (audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
							if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
				            }
				            else {
                                Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD", null, 
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", audioItem.getUri());
				                intent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", false);
					            startService(intent);
	    	            	}
	                	}
					}
				}
	    		
	    		break;
			case MENU_GROUP_DOWNLOAD_CANCEL:
	    		// Cancelling needs the bound cache service; without it the choice is silently
	    		// ignored.
	    		if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
	    	case MENU_GROUP_DELETE:
	    		if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// Deletes the cached copy directly when the cache service is bound, or
						// through a DELETE intent that starts it.
						if (audioCacheService != null) {
				            audioCacheService.deleteCachedFile(audioItem.getUri());
			            }
			            else {
                            Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DELETE", null, 
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", audioItem.getUri());
				            startService(intent);
		            	}
	                }
				}
	    		
	    		break;
	    	case MENU_GROUP_PLAY:
	    		playTrack(index);
	    		break;
	    	case MENU_GROUP_DOWNLOAD:
	    		playTrack(index);
	    		break;
	    	case MENU_GROUP_PAUSE:
	    		// Pause and stop act only on the row that is the current track of the playlist the
	    		// service holds; other rows are ignored.
	    		if (audioService != null && playlist != null) {
	    			if (playlist.matches(audioService.getPlaylist())) {
	    				if (playlist.isCurrentIndex(index)) {
	    					audioService.syncPlaylist();
	    					audioService.setAutoResume(false);
	    					startService(new Intent(audioService.getPauseAction(), 
                						null, this, audioService.getClass()));
	    				}
	    			}
	    		}
	    		break;
	    	case MENU_GROUP_STOP:
	    		if (audioService != null && playlist != null) {
	    			if (playlist.matches(audioService.getPlaylist())) {
	    				if (playlist.isCurrentIndex(index)) {
	    					audioService.syncPlaylist();
	    					audioService.setAutoResume(false);
	    					startService(new Intent(audioService.getStopAction(), 
                						null, this, audioService.getClass()));
	    				}
	    			}
	    		}
	    		break;
	    	case MENU_GROUP_CLEAR_DOWNLOAD:
	    		if (audioService != null && playlist != null) {
	    			boolean handled = false;
	    			// For the service's current row, the player is released first and then the
	    			// download progress is reset to 0. For other rows, only the progress is reset,
	    			// which needs a bound cache service. The list redraws whenever one of the
	    			// branches ran.
	    			if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
    					audioService.syncPlaylist();
    					audioService.setAutoResume(false);
    					audioService.releasePlayer();
    					if (audioCacheService != null) {
    						audioCacheService.setProgress(playlist.getUriAt(index), 0);
    					}
    					handled = true;	    					
	    			}
	    			else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUriAt(index), 0);
						handled = true;
	          		}
				
	    			if (handled) {
	    				BaseAdapter adapter = (BaseAdapter) getListAdapter();
	    				if (adapter != null) {
	    					adapter.notifyDataSetChanged();
	    				}
	    			}
				}
	    		break;
	    	default:
	    		return super.onContextItemSelected(item);
	    	}
	    	
	    	result = true;
	    }
	    else {
	    	result = super.onContextItemSelected(item);
	    }
	    
	    return result;
	}
	
	/**
	 * Builds the screen. It inflates the radio controls into the ViewStub, wires the play, pause
	 * and stop buttons, applies the theme and background, and restores track-info and refresh
	 * state from the bundle. It then obtains the playlist. Unless the manager is already loading
	 * or expanding, an expandable track set triggers a load request and a plain one is built
	 * directly from the resource arrays. During an ongoing load it only decides on the refresh
	 * item and shows the spinner while expanding.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
	    if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated layout keeps its own root id.
			stub.setInflatedId(-1);

			View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView textView = (TextView) view.findViewById(R.id.track_title);
				if (textView != null) {
					// parseColor throws IllegalArgumentException on a malformed string; the title
					// then keeps its default color.
					try
					{
						int titleColor = Color.parseColor("#bebebe"); 
			            textView.setTextColor(titleColor);
			        } catch(IllegalArgumentException x) {} 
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
		
		// The theme is resolved once per instance and reused by onStart and the share text.
		if (themeId == -1) {
			themeId = MenuHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, sStyleHelper.get(this, "list"));
			MenuHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);
	
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {	
			ImageLoader.loadImage(
					backgroundImage, 
					getResources(),
					R.drawable.radio57087_background_image);					
		}
		
		View backgroundFrostingView = findViewById(R.id.background_frosting);
		if (backgroundFrostingView != null) {	
			backgroundFrostingView.setBackgroundColor(2134061875);
		}

		boolean showingDialog = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Either an open info dialog or a pending lookup counts as showing, which makes the
			// load below ask for a fresh copy.
			showingDialog = pendingTrackInfoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");				
			// Restoring through setTrackTitle refills the title view after recreation, before any
			// broadcast arrives.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");	
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		playlistSyncPending = false;
		// While the manager is busy, its result will arrive by broadcast, so no new request is
		// made here.
		if (!Radio57087_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, 
					R.array.Radio57087_track_types,
					R.array.Radio57087_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A fresh load may use a cached playlist up to a day old; while a track info dialog is being restored, always reload.
				requestPlaylistLoad(!showingTrackInfo && !showingDialog ? 86400000L : 0L);				
			}
			else {			
				playlist = new PlaylistBuilder(this).setPath("Radio57087/radio_playlist_339857_315366_57087")
						.setTracks(this, 
							R.array.Radio57087_track_files,
							R.array.Radio57087_track_titles,
							R.array.Radio57087_track_descriptions,
							R.array.Radio57087_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();
			
				refreshListAdapter(listView);
			}
		}
		else {
			// After recreation the bundle has already restored these flags, so they are recomputed
			// only on a fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, 
						R.array.Radio57087_track_types,
						R.array.Radio57087_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			if (Radio57087_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// The hardware volume keys adjust music volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
				
		ActivityTracker.onCreate(this);
		ActivityHook.attach(this);
		
		Display display= ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
		
	}
		
	/**
	 * Builds a row's context menu, but only for a valid playlist index. Every entry uses the row's
	 * list position as item id, which onContextItemSelected turns back into an index with
	 * listOffset. The header is the track title, or a generic title when the item is null. The
	 * ringtone, notification, alarm and share entries appear only when their flags allow.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, 
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = 
			(AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		boolean createMenu = playlist != null && playlist.isValidIndex(index);
		if (createMenu) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(MENU_GROUP_GET_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
					
			// Ringtones also need telephony, matching the check that setItemAsSound makes.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(MENU_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if (notificationEnabled) {
				menu.add(MENU_GROUP_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if (alarmEnabled) {
				menu.add(MENU_GROUP_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if (shareEnabled) {
				menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
		
	/**
	 * Creates the theme dialog, the track info dialog and the indeterminate progress dialog shown
	 * while track info is fetched; other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog;
		switch (dialogId) {			
		case DIALOG_CHANGE_THEME:
			dialog = DialogFactory.create(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			// Kept in a field because onPrepareDialog fills its views and onSaveInstanceState
			// reads its scroll offset.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
	      		.setView(trackInfoView)
	      		.setPositiveButton(android.R.string.ok, new ResetDownloadFlagClickListenerAlt(this))
	            .setOnCancelListener(new ResetDownloadFlagListenerAlt(this))
	      		.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTrackInfoListenerAlt(this));
			break;
		default:
			dialog = super.onCreateDialog(dialogId);
			break;
		}
		
		return dialog;
	}
	
	/**
	 * Inflates the radio menu and keeps the share action provider only when shareProviderEnabled,
	 * removing the item otherwise, then appends the default menu. For expandable playlists the
	 * refresh item is kept and any spinner requested earlier is shown now. Otherwise the item is
	 * removed and refreshMenuItem cleared, so showRefreshProgress only sets its flag.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		
		final int providerMenuId = R.id.share;
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(providerMenuId);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				// The share intent is built here, so it reflects the track playing when the menu
				// was created.
				shareActionProvider.setShareIntent(createShareIntent());
			}
		}
		else {
			menu.removeItem(providerMenuId);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
			
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) { 
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
	
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels a running track info task, drops the pending item and the service reference, and
	 * clears both background drawables so the image is not held after the screen goes away.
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
		
		pendingTrackInfoItem = null;
		
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);		
			backgroundImage = null;
		}
	}
		
	/**
	 * Plays the tapped row after converting its position with listOffset; negative indices are
	 * ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);			
		}
		
		super.onListItemClick(l, v, position, id);		
	}
	
	/**
	 * Handles the radio menu's own items and passes anything left unhandled to MenuHelper, then to
	 * the superclass. Shuffle items do not set result, so after changing the mode they also pass
	 * through MenuHelper and the superclass. Repeat items change the mode only when a playlist
	 * exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			
			result = true;
			break;
		
		case R.id.refresh:
			// Saving the scroll position first lets the expanded list reopen at the same row.
			saveListPosition();
			
			expandPlaylist();
			
			result = true;
			break;

		case R.id.share:
			startActivity(createShareIntent());
			
			result = true;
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
				result = true;
			}        	
            break;
        case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}        	
            break;
        case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}        	
            break;
        case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
            break;
            
		default:
			break;
		}
		
		if (!result) {
			result = MenuHelper.handleOptionsItem(this, item);
			if (!result) {
				result = super.onOptionsItemSelected(item);
			}
		}
				
		return result;
	}

	/**
	 * Saves the list position on every pause so that refreshListAdapter can restore it.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		saveListPosition();
		retainingInstance = false;
	}
	

	/**
	 * Either fills the track info dialog or starts the lookup behind the progress dialog. For the
	 * info dialog, artist, album, year, shoutcast and description each have a heading, line and
	 * text that are shown together when the stored value is non-empty and hidden together
	 * otherwise; a missing title shows a placeholder. For the progress dialog, the pending item
	 * picks the task: ArtTask with the shoutcast callback for live streams, MetadataTask on an
	 * asset descriptor for assets, and FileTrackInfoTask for other files. The running task is kept
	 * in trackInfoTask so that onDestroy can cancel it.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					}
					else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}					
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}					
				}
				else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}					
				}
				else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}					
				}
				else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollview != null) {
						    // Scrolling is posted so it runs after the dialog's layout pass.
						    scrollview.post(new ScrollToPositionRunnableAlt(this, scrollview));
						}
					}					
				}
				else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem audioItem = pendingTrackInfoItem;
			if (audioItem != null) {
				if (audioItem.getSource().isLiveStream()) {
					pendingTrackInfoItem = audioItem;										
					ArtTask artTask = new ArtTask(
						new ShoutcastInfoCallbackRadio57087(this, audioItem));
					trackInfoTask = artTask;
					artTask.execute(audioItem.getUri());
				}
				else {
					pendingTrackInfoItem = audioItem;
					MetadataCallbackRadio57087 callback = new MetadataCallbackRadio57087(this, audioItem);	
					if (audioItem.isAsset()) {
						MetadataTask albumArtTask = new MetadataTask(callback);
						trackInfoTask = albumArtTask;
						try {
							// Asset uris are relative to the playlist folder when it has one; for
							// example folder "radio" and uri "a.mp3" open "radio/a.mp3".
							String relativePath = audioItem.getUri();
							String filePath = playlist != null ? playlist.getFolder() : null;
							if (filePath != null && !"".equals(filePath)) {
								relativePath = filePath + "/" + relativePath;
							}
							
							albumArtTask.execute(getAssets().openFd(relativePath));
						}
			        	catch (IOException e) {
			        		e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
			        		if (handler != null) {
			        			handler.post(new ShowTrackInfoRunnable(this, audioItem));
			        		}
			        	}
					}
					else {
						FileTrackInfoTask task = new FileTrackInfoTask(callback);
						trackInfoTask = task;
						task.execute(audioItem.getUri());						
					}
				}
			}
			else {
				if (handler != null) {
					handler.post(new UnableTrackInfoToastAlt(this));
				}
			}
		}
	}

	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * For expandable playlists, reloads what the manager last produced. An EXPANDED status runs
	 * the expansion again, and a SAVED status requests the saved file with the same maximum age
	 * onCreate uses on a fresh start.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			
			PlaylistStatus status = Radio57087_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else {
				if (status == PlaylistStatus.SAVED) {
					requestPlaylistLoad(86400000L);
				}
			}
		}
	}
	
	/**
	 * Keeps the list state for onResume, which applies it once the list has been set up.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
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
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Saves the list scroll state, the pending lookup item, the track info texts and scroll
	 * offset, the refresh flags and the title, under the keys that onCreate and
	 * onRestoreInstanceState read back.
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
		// The offset is read from the live view only while the info dialog is open; otherwise no
		// offset is saved and onCreate restores 0.
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);		
		outState.putString("StatusText", statusText);
	}
	
	/**
	 * Reads the preferred playback source and binds the audio service unless a bind is already in
	 * place or requested. It registers the audio, ringtone and playlist receivers once each, a
	 * null field meaning not registered. It then refreshes the controls from any service already
	 * connected.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		
		MenuHelper.updateActionBar(getSupportActionBar(), themeId);
		
		sourceType = PodcastPreferences.getPlayMode(this);
		
		if (!serviceBound && !serviceStartRequested) {
			serviceStartRequested = true;
			Intent intent = new Intent("com.mivorio.dev315366.app339857.audio.action.START", null, 
					this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 3);
			bindService(intent, playerServiceConnection, BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED");
	        filter.addAction("com.mivorio.dev315366.app339857.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);			
	        audioServiceReceiver = new Radio57087$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
		        registerReceiver(audioServiceReceiver, filter);
	        }			
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app339857.SetRingtoneService.ERROR");
	       
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
	        ringtoneReceiver = new Radio57087$SetRingtoneReceiver(this);
	        if (ringtoneReceiver != null) {
		        registerReceiver(ringtoneReceiver, filter);
	        }			
		}
		
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339857.Radio57087.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app339857.Radio57087.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app339857.Radio57087.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app339857.Radio57087.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app339857.Radio57087.PlaylistManager.broadcast.ERROR");
		       
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
	        playlistReceiver = new Radio57087$PlaylistManagerReceiver(this);
	        if (playlistReceiver != null) {
		        registerReceiver(playlistReceiver, filter);
	        }			
		}		

		updatePlaybackUi();
	}
	
	/**
	 * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
	 * expanding, cancels the metadata task, and unbinds if a bind was made or requested. It
	 * unregisters every receiver and nulls its field so onStart registers it again, drops cached
	 * views, and hides the spinner.
	 */
	@Override
	protected void onStop() {		
		super.onStop();
		
		if (playlistExpandable && !Radio57087_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		
		// Either flag triggers the unbind, because a requested bind must be released even if the
		// connection has not reported back yet.
		if (serviceBound || serviceStartRequested) {
			unbindService(playerServiceConnection);
			serviceBound = false;
			serviceStartRequested = false;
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
		
		// Dropping these views makes setTrackTitle and the service receiver look them up again
		// after a restart, and lets updatePlaybackUi refresh the title.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
		
		ActivityTracker.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
	
	/**
	 * Context menu group ids, kept distinct so that onContextItemSelected can switch on the group
	 * while the item id carries the row.
	 */
	static final int MENU_GROUP_RINGTONE = 1;
	static final int MENU_GROUP_NOTIFICATION = 2;
	static final int MENU_GROUP_ALARM = 3;
	static final int MENU_GROUP_SHARE = 4;
	static final int MENU_GROUP_GET_TRACK_INFO = 6;
	static final int MENU_GROUP_DOWNLOAD_PLAY = 11;
	static final int MENU_GROUP_DOWNLOAD_ONLY = 12;
	static final int MENU_GROUP_DOWNLOAD_CANCEL = 13;
	static final int MENU_GROUP_PLAY = 14;
	static final int MENU_GROUP_DOWNLOAD = 15;
	static final int MENU_GROUP_PAUSE = 16;
	static final int MENU_GROUP_STOP = 17;
	static final int MENU_GROUP_CLEAR_DOWNLOAD = 18;
	static final int MENU_GROUP_DELETE = 19;
	
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_CHANGE_THEME = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
}
