/*
 * Shows a radio playlist as a list and drives an AudioService for it. onStart binds the service
 * and registers receivers for playback, ringtone and playlist-manager broadcasts; onStop unbinds
 * them, unregisters them and saves an expandable playlist. The playlist is either built straight
 * from resource arrays or loaded and expanded by Radio57090_PlaylistManager, whose answers return
 * through the playlist receiver into refreshList and syncServicePlaylist. Buttons, menus and list
 * taps become intents on the service's own actions. Shuffle and repeat choices live in a shared
 * preferences file that the receivers also read. Track details are fetched by background tasks
 * behind dialogs 2 and 3.
 */
package com.mivorio.dev315366.app339857;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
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
 * The package-visible fields are shared with the three receiver classes and the helper runnables
 * and listeners, which read and write them directly on the main thread.
 */
public class Radio57090 extends SherlockListActivity implements View.OnClickListener {
	
	private static boolean debugEnabled = true;

	/**
	 * If set, it is cancelled with interruption and cleared in onStop.
	 */
	private Radio57090CacheUpdateTaskAlt loadTask;
	
	/**
	 * True when the track resource arrays describe a playlist that needs expanding. It decides
	 * whether onStop saves and onRestart reloads, and it survives recreation through the saved
	 * bundle.
	 */
	private boolean playlistIsExpandable;

	/**
	 * Records a spinner request made before the options menu exists; onCreateOptionsMenu shows the
	 * spinner once the refresh item has been found.
	 */
	private boolean startProgressWhenReady;
	
	/**
	 * Null until the options menu is built, and also null when the menu has no refresh action; the
	 * spinner is shown as this item's action view.
	 */
	private MenuItem refreshMenuItem;
	
	/**
	 * Scroll offset of the track-info dialog's scroll view. It is saved in onSaveInstanceState
	 * from the live view and restored in onCreate.
	 */
	int trackInfoScrollY;
	
	/**
	 * Each of artist, album, year, shoutcast and description is drawn by onPrepareDialog for
	 * dialog 2 only when non-empty; a null or empty value hides its heading, divider and text. An
	 * empty title shows the no-title string instead.
	 */
	String trackInfoTitle;
	
	String trackInfoAlbum;
	
	String trackInfoArtist;
	
	String trackInfoYear;
	
	String trackInfoShoutcast;
	
	String trackInfoDescription;
	
	/**
	 * Item whose details are being fetched behind dialog 3. A non-null value restored after
	 * recreation means a fetch was in progress, and onCreate then passes 0 instead of one day to
	 * loadPlaylist.
	 */
	AudioItem pendingTrackInfoItem;
	
	/**
	 * Running info task for dialog 3; it is cancelled with interruption and cleared in onDestroy,
	 * or cleared through clearTrackInfoTask.
	 */
	TrackInfoTask trackInfoTask;
	
	/**
	 * Restored from the bundle; together with trackInfoView it decides whether dialog 2 is filled
	 * and whether its scroll offset is saved.
	 */
	boolean showingTrackInfo;
	
	PlaylistLoadTask artTask;
	
	/**
	 * Playlist this screen shows. It may be a different object from the service's playlist, which
	 * isPlayingOwnPlaylist and syncServicePlaylist compare against.
	 */
	Playlist playlist;

	private Radio57090$PlaylistManagerReceiver playlistManagerReceiver;
	
	private ImageView backgroundImage;
	
	/**
	 * Static, so a single helper is shared by every instance of this activity.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	private View trackInfoView;
	
	/**
	 * -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation = -1;

	private ImageButton playButton;
	
	private ImageButton pauseButton;	
	
	private ImageButton stopButton;
	
	private TextView trackTitleView;

	/**
	 * Null until the service connection delivers it, and set back to null in onDestroy.
	 */
	AudioService audioService;
	
	AudioCacheService audioCacheService;
	
	private Radio57090$SetRingtoneReceiver setRingtoneReceiver;
	
	private Radio57090$AudioServiceReceiver audioServiceReceiver;
	
	/**
	 * -1 means the theme has not been read yet; onCreate fills it from MenuHelper.getThemeId only
	 * in that case.
	 */
	int themeColor = -1;
	
	/**
	 * Refreshed from PodcastPreferences in each onStart.
	 */
	private PlaybackSource playerMode = PlaybackSource.STREAM;
	
	/**
	 * One Toast is reused, so a new message replaces the text on screen instead of queuing behind
	 * the old one.
	 */
	private Toast toast = null;
	
	/**
	 * serviceBindRequested keeps onStart and playTrack from binding twice while a connection is
	 * pending; onStop unbinds when either flag is set and clears both.
	 */
	boolean serviceBound = false;
	
	private boolean serviceBindRequested = false;
	
	/**
	 * These four switches gate both which entries onCreateContextMenu adds and whether
	 * onContextItemSelected acts on them; only sharing starts enabled.
	 */
	private boolean ringtoneEnabled = false;

	private boolean notificationSoundEnabled = false;
	
	private boolean alarmSoundEnabled = false;
	
	private boolean shareEnabled = true;
	
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of wiring a
	 * ShareActionProvider.
	 */
	private boolean showShareAction = false;
	
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingInstance;
	
	/**
	 * When set, the next refreshList that has both a playlist and a service starts track 0 if the
	 * service is stopped or is paused on another playlist. onCreate always clears it.
	 */
	boolean pendingPlaylistSync;
	
	/**
	 * Keeps the refresh item in the options menu; set for expandable playlists and saved across
	 * recreation.
	 */
	private boolean needRefreshAction;
	
	/**
	 * Set to null in onStop; the receiver looks it up again on the Stopped state.
	 */
	SeekBar seekBar;
	
	TextView currentTimeView;
	
	/**
	 * Last text given to setTrackTitle. It is compared against the no-track string by the playback
	 * receiver and written to the bundle, so onCreate can restore the title.
	 */
	String statusText;
	
	boolean unusedFlag = false;
	
	boolean playbackStarted;
	
	/**
	 * Added to adapter positions in the list-click and context-menu paths to get playlist indexes.
	 */
	private int listOffset;
	
	/**
	 * Created with the activity, so posted runnables run on the main thread; onPrepareDialog uses
	 * it to deliver track-info fallbacks after dialog preparation returns.
	 */
	private final Handler handler = new Handler();
	
	private ServiceConnection audioServiceConnection = new Radio57090PlaybackServiceConnection(this);
	
	private ServiceConnection cacheServiceConnection = new Radio57090CacheServiceConnection(this);
	
	// Members the helpers call; the same jobs as the bridges in Radio57096 and Radio57101.
	static String formatTime(int position) { return TimeFormatter.format(position); }
	static boolean syncPlaybackState() { return true; }
	static boolean autoResume() { return false; }
	/**
	 * positionTimer is assigned in its field initializer, which runs at construction, so it exists
	 * before any helper can call this.
	 */
	void startTimeBlink() { positionTimer.start(); }
	/**
	 * Used by helpers to start the first track through the same path as a list tap.
	 */
	void playFirstTrack() { playTrack(0); }
	void clearPendingRefresh() { pendingPlaylistSync = false; }
	void clearPendingTask() { artTask = null; }
	void clearPendingTrack() { pendingTrackInfoItem = null; }
	void clearTrackInfoTask() { trackInfoTask = null; }
	void resetTrackInfoScroll() { trackInfoScrollY = 0; }
	
	/**
	 * Builds the share text for one item. It takes the title followed, in parentheses, by the
	 * non-empty artist, album and year separated by commas, then adds the URI after a space when
	 * the item shows it. Without a title only the URI is used. For example, title "Song", artist
	 * "A", an empty album and year "1999" give "Song (A, 1999)".
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlayingText = "";
		
		if (item != null) {
			nowPlayingText = item.getTitle();
			
			if (nowPlayingText != null && nowPlayingText.length() > 0) {
				String name = item.getArtist();
				String genre = item.getAlbum();
				String station = item.getYear();
				boolean hasName = (name != null && name.length() > 0);
				boolean hasGenre = (genre != null && genre.length() > 0);
				boolean hasStation = (station != null && station.length() > 0);
				
				// The parenthesis is only opened when at least one of the three parts has text, so
				// a bare title stays as "Song".
				if (hasName || hasGenre || hasStation) {
					nowPlayingText = nowPlayingText + " (";
					
					if (hasName) {
						nowPlayingText = nowPlayingText + name;
						
						if (hasGenre) {
							nowPlayingText = nowPlayingText + ", " + genre;
						}
						
						if (hasStation) {
							nowPlayingText = nowPlayingText + ", " + station;
						}
					}
					else if (hasGenre) {
						nowPlayingText = nowPlayingText + genre;
						
						if (hasStation) {
							nowPlayingText = nowPlayingText + ", " + station;
						}
					}
					else if (hasStation) {
						nowPlayingText = nowPlayingText + station;
					}
					
					nowPlayingText = nowPlayingText + ")";
				}
				
				// The URI is only appended in the titled branch; an untitled item already consists
				// of the URI alone.
				if (item.showsUri()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText = nowPlayingText + " ";
					}
					nowPlayingText = nowPlayingText + item.getUri(); 
				}
			}
			else {
				// A null or empty URI leaves the text empty.
				nowPlayingText = item.getUri();
				
				if (nowPlayingText != null && nowPlayingText.length() > 0) {
					nowPlayingText = item.getUri();
				}
				else {
					nowPlayingText = "";
				}
			}
		}
		
		// An empty result stays "" so callers can substitute their own fallback, as
		// createShareIntent and the share menu do. Otherwise the text fills the listening_to
		// format string.
		return nowPlayingText.length() == 0 ? "" : getString(R.string.listening_to, nowPlayingText);
	}
	
   /**
    * Checks the storage, the playlist, the index and the item in that order, and each failure
    * shows its own toast. A valid non-live item goes to SetRingtoneService together with the
    * playlist folder and the ringtone type, and the result returns through SetRingtoneReceiver.
    * Plain ringtones also need a phone radio, while notification and alarm sounds do not.
    */
   private void setAsRingtone(int index, int type) {
        String state = Environment.getExternalStorageState();
        // External storage must be mounted. The failure toast names the type through getTypeLabel,
        // which throws for anything but the three RingtoneManager types.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem audioItem = null;
                // An out-of-range index leaves audioItem null and shows the could-not-get toast
                // instead of failing in getItem.
                if (playlist.isValidIndex(index))
                    audioItem = playlist.getItem(index);
                if (audioItem != null) {
                    if (audioItem.getSource().isLiveStream()) {
                        // Can't set a live stream as a ringtone
                        Toast.makeText(Radio57090.this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
                    }
                    else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(Radio57090.this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                    else {
                        Toast.makeText(Radio57090.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(Radio57090.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(Radio57090.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show(); 
            }
        }
        else {
            Toast.makeText(Radio57090.this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }
   
   /**
    * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillis as its
    * maximum age. The outcome comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. onCreate and
    * onRestart pass one day, 24 * 60 * 60 * 1000 = 86,400,000 ms; onCreate passes 0 while track
    * info was showing or being fetched.
    */
   private void loadPlaylist(long maxAgeMillis) {
       Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57090.PlaylistManager.action.LOAD", null, this, Radio57090_PlaylistManager.class);
       intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57090_playlist.json");
       intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
       startService(intent);
   }
   
   /**
    * Binds the current playlist to the list, creating the PlaylistAdapter on first use and only
    * swapping its playlist afterwards, then scrolls back to the position saveListPosition stored.
    * Nothing happens when list is null. It also carries out a pending sync request once both a
    * playlist and a service exist.
    */
   void refreshList(ListView list) {
       if (list != null) {
           if (getListAdapter() == null) {
               setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio57090));                        
           }
           else {
               PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
               if (adapter != null) {
                   adapter.setPlaylist(playlist);
               }
           }
               
           // Restore the scroll position
           SharedPreferences preferences = getPreferences(MODE_PRIVATE);
           if (preferences != null) {
               // The first visible row and its pixel offset written by saveListPosition; both
               // default to 0, which is the top of the list.
               int pos = preferences.getInt("listIndex", 0);
               int top = preferences.getInt("listTop", 0);
               getListView().setSelectionFromTop(pos, top);
           }
                                      
           if (pendingPlaylistSync && playlist != null && audioService != null) {
               boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
               // Track 0 starts when the service is stopped, or when it is paused on a different
               // playlist; a pause on this playlist is left alone. The flag is cleared either way,
               // so the request acts at most once.
               if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist)) {
                   playTrack(0);
               }
               
               pendingPlaylistSync = false;
           }
       }
   }
   
   /**
    * Applies the mode to the shown playlist and to the service's playlist, which may be a separate
    * object, then stores its name under PLAYLIST_MODE, which getPlaylistMode prefers over either
    * playlist. A null or empty message shows no toast.
    */
   private void setPlaylistMode(PlaylistMode mode, String message) {
       Playlist currentPlaylist = null;
       
       if (playlist != null) {
           playlist.setPlaylistMode(mode);
       }
       
       if (audioService != null) {
           currentPlaylist = audioService.getPlaylist();
       }
       
       if (currentPlaylist != null) {
           currentPlaylist.setPlaylistMode(mode);
       }
       
       // Write to preferences
       SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE);
       if (preferences != null) {
           Editor editor = preferences.edit();
           if (editor != null) {
               editor.putString("PLAYLIST_MODE", mode.name());
               // commit writes to disk synchronously, so the new mode is stored before any later
               // read of the file.
               editor.commit();
           }
       }
       
       // Show a message
       if (message != null && message.length() > 0) {
           showToast(message);
       }
   }

   /**
    * Sets the mode on the service and on the shown playlist, then stores it under REPEAT_MODE.
    * From there the playlist receiver applies it to each playlist it installs, and the repeat
    * indicator cycles on from it. A null or empty message shows no toast.
    */
   private void setRepeatMode(RepeatMode mode, String message) {
       if (audioService != null) {
           audioService.setRepeatMode(mode);
       }
  
       if (playlist != null) {
           playlist.setRepeatMode(mode);
       }
       
       // Write to preferences
       SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE);
       if (preferences != null) {
           Editor editor = preferences.edit();
           if (editor != null) {
               editor.putString("REPEAT_MODE", mode.name());
               editor.commit();
           }
       }
       
       // Show a message
       if (message != null && message.length() > 0) {
           showToast(message);
       }
   }
   
   /**
    * Reuses a single Toast so that quick mode changes replace the shown text instead of queuing.
    * Null or empty messages are ignored.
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
    * Callers pass the playing state: true for Preparing and Playing, false for Paused and Stopped,
    * or the service's isPlaying. Pause is shown and play hidden only when it is true and the
    * service is on this playlist; otherwise play is shown. The buttons are looked up lazily
    * because they live in the inflated controls.
    */
   void updatePlayPauseButtons(boolean refreshAll) {
       boolean isCurrentPlaylist = refreshAll && isPlayingOwnPlaylist();

       if (playButton == null)
           playButton = (ImageButton)findViewById(R.id.play);
       if (playButton != null) {
           if (isCurrentPlaylist)
               playButton.setVisibility(View.GONE);
           else
               playButton.setVisibility(View.VISIBLE);
       }

       if (pauseButton == null)
           pauseButton = (ImageButton)findViewById(R.id.pause);
       if (pauseButton != null) {
           if (isCurrentPlaylist)
               pauseButton.setVisibility(View.VISIBLE);
           else
               pauseButton.setVisibility(View.GONE);
       }
   }
   
   // Tells whether the given track has already been copied to the audio cache
   boolean isCached(String uri) {
       // A track counts as cached only when the cache service is bound, the URI is non-empty and a
       // file exists at the path the cache service gives for that URI.
       return audioCacheService != null && uri != null && uri.length() > 0
               && new File(audioCacheService.getPath(uri)).exists();
   }
   
   /**
    * Marks the index as current, pushes the playlist to the service and starts the service's play
    * action with that index. When bound the UI is refreshed at once; otherwise a bind is requested
    * with the same intent.
    */
   private void playTrack(int trackIndex) {
       if (playlist != null) {
           playlist.setCurrentIndex(trackIndex);
       }
       
       // Needs a list adapter to be set and an index inside its range. Without a service nothing
       // is sent, though the playlist's current index has already changed.
       AudioItem trackItem = (AudioItem)getListAdapter().getItem(trackIndex);
       if (trackItem != null && audioService != null) {
           audioService.setPlaylist(playlist);
           audioService.syncPlaylist();
           
           // Dropping the cached title view makes the next updatePlaybackUi look it up again and
           // take the service's now-playing text, since updatePlaybackUi only sets the title while
           // this field is null.
           trackTitleView = null;
           audioService.setAutoResume(false);
           
           Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
           intent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", trackIndex);
           startService(intent);

           if (!serviceBound) {
               // Set before binding so that onStart does not bind a second time while this request
               // is pending.
               serviceBindRequested = true;
               bindService(intent, audioServiceConnection, Service.BIND_AUTO_CREATE);                              
           }
           else {
               updatePlaybackUi();
           }
       }
   }
   
   // Carries the service's current track and state over to the new playlist
   void syncServicePlaylist(Playlist newPlaylist) {
       // If the service's playlist still matches the shown one, only the playback state is copied.
       // Otherwise the service's playlist must be the same playlist as newPlaylist, or the method
       // returns without touching the service. Nothing happens without a service or a new
       // playlist.
       if (audioService != null && newPlaylist != null) {
           Playlist servicePlaylist = audioService.getPlaylist();
           if (servicePlaylist != null) {
               if (!servicePlaylist.matches(playlist)) {
                   if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                       return;
                   }
                   
                   int currentTrack = servicePlaylist.getCurrentIndex();
                   
                   // The service's index is kept when it still points at the playing item;
                   // otherwise the item is searched for in newPlaylist, first by item and then by
                   // URI. For example, if index 4 now holds a different item and the playing one
                   // is found at 6, then 6 becomes current. If it is not found, -1 fails
                   // isValidIndex and the index is left unchanged.
                   if (currentTrack == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(currentTrack),
                           audioService.getCurrentItem())) {
                       AudioItem item = audioService.getCurrentItem();
                       if (item != null) {
                           currentTrack = newPlaylist.indexOf(item);
                           
                           if (currentTrack == -1) {
                               currentTrack = newPlaylist.indexOfUri(item.getUri());
                           }
                       }
                       else {
                           currentTrack = -1;
                       }
                   }
                   
                   if (newPlaylist.isValidIndex(currentTrack))
                       newPlaylist.setCurrentIndex(currentTrack);
               }
               
               // The state is copied whenever the service has a playlist, including the case where
               // it matches the shown one.
               newPlaylist.setPlaybackState(audioService.getState());
           }
           
           // Also reached when the service has no playlist, in which case newPlaylist simply
           // becomes the service's playlist.
           audioService.setPlaylist(newPlaylist);
           audioService.syncPlaylist();
       }
   }
   
   /**
    * Looks up time_current lazily and does nothing if the layout has no such view.
    */
   void setCurrentTimeText(String text) {
       if (currentTimeView == null)
           currentTimeView = (TextView)findViewById(R.id.time_current);
       if (currentTimeView != null)
           currentTimeView.setText(text);
   }
   
   /**
    * Maps the three RingtoneManager types to their display strings; any other value throws
    * IllegalArgumentException, so callers must pass one of those constants.
    */
   private String getTypeLabel(int ringtoneType) {
       String result;
       
       switch (ringtoneType) {
           case RingtoneManager.TYPE_RINGTONE:
               result = getString(R.string.ringtone);
               break;
           case RingtoneManager.TYPE_NOTIFICATION:
               result = getString(R.string.notification_sound);
               break;
           case RingtoneManager.TYPE_ALARM:
               result = getString(R.string.alarm_sound);
               break;
           default:
               throw new IllegalArgumentException("Invalid type: " + ringtoneType);
       }
       
       return result;
   }
   
   /**
    * statusText is updated even when no title view is found, so the text is still saved in the
    * bundle and compared by the playback receiver.
    */
   void setTrackTitle(String text) {
       statusText = text;
       
       if (trackTitleView == null)
           trackTitleView = (TextView)findViewById(R.id.track_title);
       if (trackTitleView != null)
           trackTitleView.setText(text);
   }
    
    /**
     * Builds a playlist from this screen's path, modes and owner but without the track arrays,
     * publishes it as the manager's current playlist, and asks the manager to fill it from the
     * four track resource arrays and save it afterwards. The spinner stays until PLAYLIST_EXPANDED
     * or an ERROR_EXPANDING status arrives. If the builder returns null, a toast is shown and the
     * list is refreshed with the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57090.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio57090_PlaylistManager.class);
        
        // The repeat mode starts as OFF here; the playlist receiver applies the saved repeat mode
        // once expansion finishes.
        Playlist expandedPlaylist = new PlaylistBuilder(this).setPath("Radio57090/radio_playlist_339857_315366_57090").setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();
        if (expandedPlaylist != null) {
            // Published before the intent is sent, because the playlist receiver reads the
            // expanded result back from this same static slot.
            Radio57090_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILES_RES_ID", R.array.Radio57090_track_files);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio57090_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio57090_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio57090_track_types);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57090_playlist.json");            
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);            
            
            startService(intent);
            
            showRefreshProgress();
        }
        else {
            Toast.makeText(Radio57090.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }
    
   /**
    * Prefers the saved PLAYLIST_MODE. Without one it falls back to the shown playlist's mode, then
    * the service's, then SEQUENTIAL. A stored name that is not a PlaylistMode constant makes
    * valueOf throw.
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
    * Stores the first visible row and its top offset for refreshList, together with the playlist's
    * player state and current index. The offset is 0 when the list has no children. For example,
    * with row 12 first and shifted 30 pixels up, it stores 12 and -30.
    */
   private void saveListPosition() {
       int firstVisiblePosition = getListView().getFirstVisiblePosition();
       View v = getListView().getChildAt(0);
       int top = (v == null) ? 0 : v.getTop();
       
       // Write the list position to preferences
       SharedPreferences preferences = getPreferences(MODE_PRIVATE);
       if (preferences != null) {
           Editor editor = preferences.edit();
           if (editor != null) {
               editor.putInt("listIndex", firstVisiblePosition);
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
    * True only with a bound service and a playlist that isSamePlaylist reports as the service's;
    * the playback receiver ignores every broadcast while this is false.
    */
   final boolean isPlayingOwnPlaylist() {
       return (audioService != null && playlist != null &&
               playlist.isSamePlaylist(audioService.getPlaylist()));
   }
   
   /**
    * Counts the device as phone-capable unless the telephony manager reports PHONE_TYPE_NONE; a
    * missing telephony manager also counts as phone-capable.
    */
   private boolean hasTelephony() {
       TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
       boolean wifiOnly = (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
       
       return !wifiOnly;
   }
   
   /**
    * Without an active service it describes the playlist's current item through
    * buildNowPlayingText. With one, it uses the service's now-playing text, unless that is empty
    * or the no-track string, plus the current item's URI when that item shows it. If both leave
    * nothing, it shares the app title from MenuHelper inside the listening_to string.
    */
   private Intent createShareIntent() {
       String nowPlayingText = "";
       Intent shareIntent;
       
       if (audioService == null || !audioService.isActive()) {
           if (playlist != null && playlist.getCurrentIndex() != -1) {
               AudioItem item = playlist.getCurrentItem();

               nowPlayingText = buildNowPlayingText(item);  
           }
       }
       else {
           String title = audioService.getNowPlayingText();
           if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
               nowPlayingText = getString(R.string.listening_to, title);                                
           }
           
           AudioItem item = audioService.getCurrentItem();
           // With no usable title but a URI-showing item, the URI alone is shared without the
           // listening_to wording.
           if (item != null && item.showsUri()) {
               if (nowPlayingText.length() > 0) {
                   nowPlayingText = nowPlayingText + " ";
               }
               nowPlayingText = nowPlayingText + item.getUri();
           }
       }
       
       if (nowPlayingText.length() == 0) {
           nowPlayingText = getString(R.string.listening_to, MenuHelper.getTitle(this, themeColor));
       }
       
       shareIntent = new Intent(Intent.ACTION_SEND);
       shareIntent.setType("text/plain");
       shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
       
       return shareIntent;
   }
   
   /**
    * Replaces the refresh item with an indeterminate progress view. Before the menu exists it only
    * records the request, so that onCreateOptionsMenu can show the spinner later.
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
    * Clears both the spinner and any pending request, so a later menu rebuild does not show the
    * spinner again.
    */
   final void hideRefreshProgress() {
       if (refreshMenuItem != null) {
           refreshMenuItem.setActionView(null);
       }
       startProgressWhenReady = false;
   }
   
   /**
    * Does nothing unless the service is on this playlist. For an active service it sets the
    * elapsed time, or 0:00 when the position is -1. It sets the title only while the title view
    * has not been looked up, and schedules positionRunnable while playing. An inactive service
    * shows 0:00. The buttons then follow isPlaying.
    */
   final void updatePlaybackUi() {
       if (audioService != null && isPlayingOwnPlaylist()) {
           if (audioService.isActive()) {
               if (trackTitleView == null) {
                   setTrackTitle(audioService.getNowPlayingText());
               }
               int seekPosition = audioService.getPosition();
               if (seekPosition != -1) {
                   setCurrentTimeText(TimeFormatter.format(seekPosition));
               }
               else {
                   setCurrentTimeText("0:00");
               }
               
               if (audioService.isPlaying() && currentTimeView != null) {
                   // Only one update is posted here, 1000 ms ahead, and only when the time view
                   // exists to post on.
                   currentTimeView.postDelayed(positionRunnable, 1000);
               }
           }
           else {
               setCurrentTimeText("0:00");
           }
           
           updatePlayPauseButtons(audioService.isPlaying());            
       }
   }
   
   /**
    * Publishes the shown playlist as the manager's current one before starting SAVE, which targets
    * the same JSON file name that loadPlaylist reads.
    */
   final void savePlaylist() {
       Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57090.PlaylistManager.action.SAVE", null, this, Radio57090_PlaylistManager.class);
       intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57090_playlist.json");
       Radio57090_PlaylistManager.setCurrentPlaylist(playlist);
       startService(intent);
   }
   
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// The tracker is told before the superclass handles the back press, which may finish the
		// activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Routes the control buttons to the service. Play pushes the shown playlist first and restarts
	 * at the playlist's current index, or 0 without a playlist. Prev and next go to the service
	 * only when it plays this playlist; otherwise they move the shown playlist's selection and
	 * redraw the list. Without a service, play, pause and stop do nothing.
	 */
	@Override
	public void onClick(View v) {
	    if (v != null) {
	        int id = v.getId();
	        
	        if (id == R.id.play) {
	            if (audioService != null) {
	                audioService.setPlaylist(playlist);
	                audioService.syncPlaylist();                   
	                
	                // Start or restart playing
	                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	                intent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
	                // The same PLAYER_TYPE value 3 is sent when onStart binds the service.
	                intent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 3);
	                startService(intent);
	            }
	        }
	        else if (id == R.id.pause) {
	            if (audioService != null) {
	                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	                startService(intent); 
	            }
	        }
	        else if (id == R.id.stop) {
               if (audioService != null) {
                   Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                   startService(intent); 
               }
	        }
	        else if (id == R.id.prev) {
	            if (isPlayingOwnPlaylist()) {
	                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
	            }
	            else if (playlist != null) {
	                playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
	            }
	            else {
	                Toast.makeText(Radio57090.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();                         
	            }
	        }
	        else if (id == R.id.next) {
                if (isPlayingOwnPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    // A manual advance on the shown playlist only; nothing is played until the
                    // user starts playback.
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else {
                    Toast.makeText(Radio57090.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();                         
                }               
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles from the saved mode: SEQUENTIAL becomes SHUFFLE, and any other
                // mode becomes SEQUENTIAL.
                PlaylistMode mode = getPlaylistMode();
                
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }             
            }
            else if (id == R.id.indicator_repeat_box) {
               // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the
               // stored value, or OFF if none is stored.
               RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE)
                       .getString("REPEAT_MODE", RepeatMode.OFF.name()));
               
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
     * Item IDs carry the list position and group IDs carry the action; the playlist index is
     * listOffset plus the item ID. For example, item ID 3 in group 2 with notification sounds
     * enabled sets track 3 as the notification sound. ID -1 and unknown groups go to the
     * superclass; every other case returns true even when its action did nothing.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int selectedPosition;
        boolean tryParent = false;
        
        switch (item.getItemId()) {
            case -1:
                tryParent = true;
                break;
            default:
                int offsetItemId = item.getItemId();
                selectedPosition = listOffset + offsetItemId;
                
                switch (item.getGroupId()) {
                    case 1:
                        // Each of the first three groups acts only while its switch is on,
                        // matching the entries onCreateContextMenu adds.
                        if (ringtoneEnabled)
                            setAsRingtone(selectedPosition, RingtoneManager.TYPE_RINGTONE);
                        break;
                    case 2:
                        if (notificationSoundEnabled)
                            setAsRingtone(selectedPosition, RingtoneManager.TYPE_NOTIFICATION);
                        break;
                    case 3:
                        if (alarmSoundEnabled)
                            setAsRingtone(selectedPosition, RingtoneManager.TYPE_ALARM); 
                        break;
                    case 4:
                        // Builds a share intent for the chosen row rather than the playing track,
                        // with the same app-title fallback that createShareIntent uses.
                        if (shareEnabled) {
                            Intent intent = null;
                            if (playlist != null) {
                                AudioItem audioItem = playlist.getItem(selectedPosition);
                                if (audioItem != null) {
                                    String nowPlayingText = buildNowPlayingText(audioItem);
                                    if (nowPlayingText.length() == 0) {
                                        nowPlayingText = getString(R.string.listening_to, MenuHelper.getTitle(this, themeColor));
                                    }
                                    
                                    intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                                }
                                else {
                                    Toast.makeText(Radio57090.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();                                     
                                }
                            }
                            else {
                                Toast.makeText(Radio57090.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show(); 
                            }
                            
                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                        break;
                    case 6:
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(selectedPosition);
                            if (audioItem != null) {
                                audioItem.getSource().isLiveStream();
                                pendingTrackInfoItem = audioItem;
                                // Dialog 3 is the progress dialog; its onPrepareDialog step starts
                                // the info task for pendingTrackInfoItem.
                                showDialog(3);
                            }
                        }
                        break;
                    case 11:
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(selectedPosition);
                            // Downloads need a downloadable, non-live item. With the cache service
                            // bound the call goes straight to it; otherwise an intent starts the
                            // service. Group 11's intent sets AUTOPLAY to true and group 12's sets
                            // it to false.
                            if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.getUri(), false, true);                        
                                }
                                else {
                                    Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }                            
                        }
                        break;
                    case 12:
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(selectedPosition);
                            if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.getUri(), false, false);
                                }
                                else {
                                    Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }                            
                        }                        
                        break;
                    case 13:
                        // Cancelling needs a bound cache service; there is no intent fallback
                        // here.
                        if (playlist != null && audioCacheService != null) {
                            AudioItem audioItem = playlist.getItem(selectedPosition);
                            if (audioItem != null) {
                                audioCacheService.cancelDownload(audioItem.getUri());
                            }
                        }
                        break;
                    // Groups 14 and 15 both play the chosen row through playTrack.
                    case 14:
                        playTrack(selectedPosition);
                        break;
                    case 15:
                        playTrack(selectedPosition);
                        break;
                    case 16:
                        if (audioService != null) {
                            // Pause applies only when the service plays this playlist and the
                            // chosen row is its current track; the playlist is synced first and
                            // auto-resume is turned off.
                            if (playlist != null && (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedPosition))) {
                                audioService.syncPlaylist();
                                audioService.setAutoResume(false);
                                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                        break;
                    case 17:
                        if (audioService != null) {
                            // Same guard as pause, sending the service's stop action instead.
                            if (playlist != null && (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedPosition))) {
                                audioService.syncPlaylist();
                                audioService.setAutoResume(false);
                                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                startService(intent);
                            }
                        }                        
                        break;
                    case 18:
                        // For the playing row the player is released and, with the cache service
                        // bound, its progress is set to 0. Any other row only has its progress
                        // reset, which needs the cache service. The list is redrawn only when
                        // something changed.
                        if (audioService != null && playlist != null) {
                            boolean clearView = false;
                            
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedPosition)) {
                                audioService.syncPlaylist();
                                audioService.setAutoResume(false);
                                audioService.releasePlayer();
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getUriAt(selectedPosition), 0);
                                }
                                clearView = true;
                            }
                            else if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUriAt(selectedPosition), 0);
                                clearView = true;
                            }

                            if (clearView) {
                                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                                if (adapter != null)
                                    adapter.notifyDataSetChanged();                                                    
                            }
                        }
                        break;
                    case 19:
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(selectedPosition);
                            if (audioItem != null) {
                                // Deleting goes straight to the bound cache service, or otherwise
                                // through the cache service's DELETE intent.
                                if (audioCacheService != null) {
                                    audioCacheService.deleteCachedFile(audioItem.getUri());
                                }
                                else {
                                    Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", audioItem.getUri());
                                    startService(intent);
                                }
                            }
                        }
                        break;
                    default:
                        tryParent = true;
                        break;
                }
                
                break;
        }
        
        if (tryParent) {
            return super.onContextItemSelected(item);
        }
        else {
            return true;
        }
    }
	
	/**
	 * Inflates the radio controls, wires the buttons, theme and background, and restores the saved
	 * dialog and title state. It then gets the playlist in one of three ways: an expandable
	 * playlist is loaded (and maybe expanded) through the manager, a plain one is built straight
	 * from the resource arrays, and while the manager is still loading it waits for the manager's
	 * broadcasts.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
	       // Inflate the custom controls
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the inflated layout's own root ID instead of replacing it with an
            // inflated ID.
            stub.setInflatedId(ViewStub.NO_ID);
            View inflatedView = stub.inflate();
            if (inflatedView == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                // Set the track title color
                TextView titleView = (TextView)inflatedView.findViewById(R.id.track_title);
                // parseColor throws IllegalArgumentException for an unparseable color; the
                // exception is caught so the view keeps its default color.
                try {
                    if (titleView != null)
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                } catch (IllegalArgumentException e) { }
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
		
		if (themeColor == -1) {
			themeColor = MenuHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
		    MenuHelper.setupActionBar(actionBar, false, themeHelper.get(this, "list"));
		    MenuHelper.applyTheme(this, actionBar, themeColor);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		// If there's a background image set, show it
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio57090_background_image);
		}		
		
		// Apply the frosting
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
		}
		
		boolean wasGettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            // A saved item means a fetch was in progress; it stays pending so that dialog 3 can
            // start the fetch again when it is prepared.
            pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null)
                wasGettingTrackInfo = true;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            
            statusText = savedInstanceState.getString("StatusText");
            // The saved title is shown again before any broadcast arrives.
            if (statusText != null)
                setTrackTitle(statusText);
            
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
		
		// A new instance never inherits a pending sync request.
		pendingPlaylistSync = false;
		
		if (!Radio57090_PlaylistManager.isLoading(this)) {
		    playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio57090_track_types, R.array.Radio57090_track_files);
		    if (playlistIsExpandable) {
		        // Playlist is expandable
		        needRefreshAction = true;
		        // Normally a cached file up to one day old (86,400,000 ms) is accepted; while
		        // track info is showing or being fetched, 0 is passed instead.
		        loadPlaylist(!showingTrackInfo && !wasGettingTrackInfo ? 24 * 60 * 60 * 1000 : 0);
		    }
		    else {
		        // Playlist is not expandable
	            playlist = new PlaylistBuilder(this).setPath("Radio57090/radio_playlist_339857_315366_57090")
	                    .setTracks(this, R.array.Radio57090_track_files, R.array.Radio57090_track_titles,
	                            R.array.Radio57090_track_descriptions, R.array.Radio57090_track_types)
	                    .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
	            // No manager broadcast will follow for a directly built playlist, so the list is
	            // filled here.
	            refreshList(listView);
		    }
		}
		else {
		    // While a load from an earlier instance is still running, no new load starts. The
		    // expandable flag is only recomputed without a saved bundle, and the spinner comes
		    // back if an expansion is in progress.
		    if (savedInstanceState == null)
	            needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio57090_track_types, R.array.Radio57090_track_files);
		    if (Radio57090_PlaylistManager.isExpanding(this)) {
		        showRefreshProgress();
		    }
		}

		// Use STREAM_MUSIC as the default audio stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);		
		
		ActivityTracker.onCreate(this);
		ActivityHook.attach(this);
		
        // The cast relies on WINDOW_SERVICE returning a WindowManager.
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterContextMenuInfo info = (AdapterContextMenuInfo)menuInfo;
		// The cast assumes the menu belongs to the list view registered in onCreate.
		int pos = info.position + listOffset;
		
		// Nothing is added for an invalid index, so only rows that map to a playlist item get a
		// menu.
		if (playlist != null && playlist.isValidIndex(pos)) {
    		AudioItem selectedItem = playlist.getItem(pos);	

    		if (selectedItem != null) {
    			menu.setHeaderTitle(selectedItem.getTitle());
    		}
    		else {
    			menu.setHeaderTitle(R.string.audio_context_menu_title);
    		}

    		if (selectedItem != null) {
                // Each entry uses its action as the group and the adapter position as the ID,
                // which onContextItemSelected turns back into a playlist index.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
    		
    		// The ringtone entry also needs telephony, matching the check in setAsRingtone.
    		if (ringtoneEnabled && hasTelephony())
       			menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
    		if (notificationSoundEnabled)
    			menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
    		if (alarmSoundEnabled)
		        menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
    		if (shareEnabled)
		        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}
	
	/**
	 * ID 0 comes from DialogFactory. ID 2 is the track-info view that onPrepareDialog fills, and
	 * ID 3 is a cancellable indeterminate progress dialog. Other IDs go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
        switch (id) {
        	case 0:
        		dialog = DialogFactory.create(this);
        		break;
            case 2: {
                // Kept in a field so onPrepareDialog and onSaveInstanceState can reach the
                // dialog's views.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new Radio57090ClickDismiss(this))
                        .setOnCancelListener(new Radio57090CancelDismiss(this))
                        .create();
                break;    
            }
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio57090CancelTask(this));
                break;
            }
            default:
        		dialog = super.onCreateDialog(id);
        		break;
        }
        
        return dialog;
	}
	
 	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Use the ActionBarSherlock inflater
		MenuInflater mi = getSupportMenuInflater();
		// The radio menu is inflated first and the default menu after it, so the share and refresh
		// items are handled within their own menus.
		mi.inflate(R.menu.radio_list_options_menu, menu);
		
		if (showShareAction == true) {
           // Set up the ShareActionProvider
           MenuItem item = menu.findItem(R.id.share);
           if (item != null) {
               ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
               // The share intent is built once here, so it describes what was playing when the
               // menu was created.
               actionProvider.setShareHistoryFileName("share_history.xml");
               Intent shareIntent = createShareIntent();
               actionProvider.setShareIntent(shareIntent);
           }
       }
       else {
           menu.removeItem(R.id.share);
       }
		
		mi.inflate(R.menu.default_options_menu, menu);

       if (needRefreshAction) {
           // The refresh item is captured only when needed, and a spinner requested before the
           // menu existed is shown now.
           refreshMenuItem = menu.findItem(R.id.refresh);
           if (startProgressWhenReady)
               showRefreshProgress();
       }
       else {
           refreshMenuItem = null;
           
           // Without a refresh action, showRefreshProgress only records requests, because
           // refreshMenuItem stays null.
           menu.removeItem(R.id.refresh);
       }
       
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		
		AudioService service = audioService;
		
		// Cancels a running info task with interruption, then drops the service reference and the
		// background drawables. Unbinding and the receivers are handled in onStop, not here.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
		    trackInfoTask = null;
		}
        pendingTrackInfoItem = null;
		
		audioService = null;
		
		// Clearing both drawables means the view no longer holds the background image after the
		// activity is destroyed.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// The row position plus listOffset gives the playlist index; negative results are ignored.
		int trackIndex = position + listOffset;
		if (trackIndex >= 0)
			playTrack(trackIndex);
		
		super.onListItemClick(list, view, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = false;
	    
	    // Items that leave handled false fall through to MenuHelper and then to the superclass.
	    // Repeat items count as handled only with a playlist, while shuffle items still fall
	    // through after their mode is saved.
	    switch(item.getItemId()) {
            case R.id.stop:
                handled = true;
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
	        case R.id.refresh:
	            handled = true;
	            saveListPosition();
	            // The list position is saved first so that the refreshed list reopens at the same
	            // row.
	            expandPlaylist();
	            break;
	        case R.id.share:
	            handled = true;
	            Intent shareIntent = createShareIntent();
	            startActivity(shareIntent);
	            break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                else
                    handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                else
                    handled = false;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                else
                    handled = false;
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService audioService = this.audioService;
                }
                Toast.makeText(Radio57090.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
	    }
	    
	    return (handled || MenuHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item));
	}
	
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Saving here gives refreshList a position to restore after the playlist is reloaded or
		// expanded.
		saveListPosition();
		
		retainingInstance = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
        switch (id) {
            // For dialog 2, each field with text is shown with its heading and divider, and an
            // empty field hides all three. The description also restores the saved scroll offset.
            // For dialog 3 it starts the task that matches the item: ArtTask for live streams,
            // MetadataTask on an asset descriptor for assets, and FileTrackInfoTask on the URI
            // otherwise.
            case 2: {
                // Prepare the track info dialog
                if (showingTrackInfo && trackInfoView != null) {
                    TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        }
                        else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }                       
                    }
                    
                    View headerView = trackInfoView.findViewById(R.id.artist_heading);
                    View lineView = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (headerView != null) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }                        
                    }
                    else {
                        if (headerView != null) {
                            headerView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }                        
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }                        
                    }
                    
                    headerView = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (headerView != null) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }                        
                    }
                    else {
                        if (headerView != null) {
                            headerView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }                        
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }                        
                    }
                    
                    headerView = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (headerView != null) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }                        
                    }
                    else {
                        if (headerView != null) {
                            headerView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }                        
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }                        
                    }
                    
                    headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (headerView != null) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }                        
                    }
                    else {
                        if (headerView != null) {
                            headerView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }                        
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }                        
                    }
                    
                    headerView = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (headerView != null) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            
                            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted rather than run directly, so it executes after the scroll
                                // view has handled the new description text.
                                scrollView.post(new Radio57090ScrollRunnable(this, scrollView));
                            }
                        }                        
                    }
                    else {
                        if (headerView != null) {
                            headerView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }                        
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }                        
                    }
                }
                break;
            }
            case 3: {
                AudioItem item = pendingTrackInfoItem;
                if (item != null) {
                    // Live streams get a stream-info listener; the other sources use a track-info
                    // listener.
                    if (item.getSource().isLiveStream()) {
                        pendingTrackInfoItem = item;
                        
                        StreamInfoListener listener = new Radio57090StreamInfoListener(this, item);
                        
                        ArtTask task = new ArtTask(listener);
                        
                        trackInfoTask = task;
                        
                        String path = item.getUri();
                        
                        task.execute(path);
                    }
                    else {
                        pendingTrackInfoItem = item;
                        
                        TrackInfoListener listener = new Radio57090TrackInfoListener(this, item);
                        
                        if (item.isAsset()) {
                            MetadataTask task = new MetadataTask(listener);
                            
                            trackInfoTask = task;
                            
                            try {
                                String path = item.getUri();
                                
                                // Asset paths are relative to the playlist folder when one is set;
                                // for example, folder "radio" and URI "a.mp3" open "radio/a.mp3".
                                String folder = playlist != null ? playlist.getFolder() : null;
                                if (folder != null && !"".equals(folder)) {
                                    path = folder + "/" + path;
                                }
                                
                                // openFd throws IOException when the asset cannot be opened as a
                                // file descriptor, which leads to the fallback below.
                                AssetFileDescriptor afd = getAssets().openFd(path);
                                
                                task.execute(afd);
                            }
                            catch (IOException e) {
                                e.printStackTrace();

                                // On failure the task and the pending item are cleared, and the
                                // item is handed to a runnable posted on the handler instead of
                                // one run during dialog preparation.
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                                
                                if (handler != null) {
                                    handler.post(new Radio57090ShowTrackInfoTask(this, item));
                                }
                            }
                        }
                        else {
                            FileTrackInfoTask task = new FileTrackInfoTask(listener);
                            
                            trackInfoTask = task;
                            
                            String path = item.getUri();
                            task.execute(path);
                        }
                    }
                }
                else {
                    // Without a pending item, such as after recreation with nothing saved, an
                    // error toast runnable is posted.
                    if (handler != null) {
                        handler.post(new Radio57090ErrorToast(this));
                    }
                }
                break;
            }            
        }
	}
	
	@Override
	protected void onRestart() {
	    super.onRestart();

	    // For expandable playlists it reacts to the manager's stored status: EXPANDED starts a
	    // fresh expansion and SAVED a load that accepts a file up to one day old. Other statuses
	    // do nothing.
	    if (playlistIsExpandable) {
	        ActivityTracker.onRestart();
	        
	        PlaylistStatus status = Radio57090_PlaylistManager.readStatus(this);
	        if (status == PlaylistStatus.EXPANDED) {
	            expandPlaylist();
	        }
	        else if (status == PlaylistStatus.SAVED) {
	            loadPlaylist(24 * 60 * 60 * 1000);
	        }
	    }
	}
	
	/**
	 * List scroll state taken from the bundle and applied once in onResume, then cleared so that
	 * later resumes do not reapply it.
	 */
	private Parcelable listState;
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
	    // Marks that the instance is being kept across a configuration change.
	    retainingInstance = true;
	    return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {		
		super.onSaveInstanceState(outState);
		
        // Saves the list state and everything onCreate reads back under the same keys. The dialog
        // scroll offset is refreshed from the live view only while track info is shown.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }        
        
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        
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
        
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        
        outState.putString("StatusText", statusText);
	}
	
	/**
	 * Binds the service unless it is bound or a bind is already pending, registers each receiver
	 * only if it is not already registered, then syncs the UI. onStop undoes the binding and the
	 * registrations, so this setup runs once per visible period. The final updatePlaybackUi has no
	 * effect until the service is bound, since it needs audioService.
	 */
	@Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        
        MenuHelper.updateActionBar(getSupportActionBar(), themeColor);
        
        playerMode = PodcastPreferences.getPlayMode(this);
        
        // Connect to the audio service
        if (!serviceBound) {
            // The flag is set before bindService so that a tap on a track while the connection is
            // pending does not bind again.
            if (!serviceBindRequested) {
                serviceBindRequested = true;
               
                // The bind intent carries the START action and the same PLAYER_TYPE 3 that the
                // play button sends.
                Intent intent = new Intent("com.mivorio.dev315366.app339857.audio.action.START", null,
                        this, AudioService.class);
                intent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 3);
                bindService(intent, audioServiceConnection, Service.BIND_AUTO_CREATE);
            }
        }
        
        // The filter lists the actions the playback receiver handles; it ignores them all unless
        // this playlist is playing.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED");
           filter.addAction("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED");
           filter.addAction("com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED");
           filter.addAction("com.mivorio.dev315366.app339857.broadcast.ERROR");
            
           filter.addCategory(Intent.CATEGORY_DEFAULT);
           audioServiceReceiver = new Radio57090$AudioServiceReceiver(this);
           if (audioServiceReceiver != null) {
               registerReceiver(audioServiceReceiver, filter);
           }
        }
        
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET");            
           filter.addAction("com.mivorio.dev315366.app339857.SetRingtoneService.ERROR");
            
           filter.addCategory(Intent.CATEGORY_DEFAULT);
           setRingtoneReceiver = new Radio57090$SetRingtoneReceiver(this);
           if (setRingtoneReceiver != null) {
               registerReceiver(setRingtoneReceiver, filter);
           }
        }
        
        // Results of the manager's load, expand, save and error steps reach the playlist receiver
        // while the activity is started.
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339857.Radio57090.PlaylistManager.broadcast.PLAYLIST_LOADED");            
            filter.addAction("com.mivorio.dev315366.app339857.Radio57090.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57090.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57090.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app339857.Radio57090.PlaylistManager.broadcast.ERROR");
            
           filter.addCategory(Intent.CATEGORY_DEFAULT);
           playlistManagerReceiver = new Radio57090$PlaylistManagerReceiver(this);
           if (playlistManagerReceiver != null) {
               registerReceiver(playlistManagerReceiver, filter);
           }
        }        

        // Update UI with the current playback state
        updatePlaybackUi();
    }
	
	@Override
	protected void onStop() {
	    super.onStop();
        
        // An expandable playlist is saved unless a save is already running, so stopping does not
        // start a second one.
        if (playlistIsExpandable && !Radio57090_PlaylistManager.isSaving(this)) {
            // Save the playlist
            savePlaylist();
        }
	    
	    // Cancels the load task with interruption, unbinds, unregisters the three receivers and
	    // drops cached views, so that onStart can redo everything.
	    if (loadTask != null) {
	        loadTask.cancel(true);
	        loadTask = null;
	    }
	    
	    // Unbinding covers a bind that is still pending as well as a finished one; both flags are
	    // cleared for the next onStart.
	    if (serviceBound || serviceBindRequested) {
	        unbindService(audioServiceConnection);
	       serviceBound = false;
	        serviceBindRequested = false;
	    }
	    
    	if (audioServiceReceiver != null) {
    		unregisterReceiver(audioServiceReceiver);
    		audioServiceReceiver = null;
    	}
    	
    	if (setRingtoneReceiver != null) {
    	    this.unregisterReceiver(setRingtoneReceiver);
    	    setRingtoneReceiver = null;
    	}
    	
    	if (playlistManagerReceiver != null) {
            this.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
    	
    	// Release the views
    	trackTitleView = null;
    	// Together with the title view, the seek bar is dropped so later updates look the views up
    	// again from the current layout.
    	seekBar = null;

        // Also clears any pending spinner request, so the spinner is not shown again when the menu
        // is rebuilt.
        hideRefreshProgress();
    	
        ActivityTracker.onStop(this);
  }
	
	/**
	 * The playback receiver starts this ticker only in the Paused state and stops it in the
	 * others; being a field initializer, it exists before any lifecycle method runs.
	 */
	ProgressTicker positionTimer = new ProgressTicker(new Radio57090BlinkRunnable(this));
	
	@Override
	protected void onUserLeaveHint() {
	    AudioService audioService = this.audioService;
	}

	/**
	 * Posted by updatePlaybackUi one second after an update made while playing.
	 */
	Runnable positionRunnable = new Radio57090PositionRunnable(this);

}
