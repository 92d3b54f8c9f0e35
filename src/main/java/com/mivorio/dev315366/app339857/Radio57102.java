/*
 * Shows a playlist built from this screen's track resources and drives the bound AudioService from
 * it and from the play, pause, stop, previous, next, shuffle and repeat controls. onCreate
 * inflates the controls and either builds the playlist directly from four resource arrays or, for
 * an expandable playlist, asks Radio57102_PlaylistManager to load a saved copy, whose outcome
 * arrives through Radio57102$PlaylistManagerReceiver. onStart binds the service and registers
 * three receivers that write straight into this activity's package-private fields, and onStop
 * saves, unbinds and unregisters them. Playback commands are intents passed to startService,
 * usually after setPlaylist and syncPlaylist hand the service this playlist. Shuffle and repeat
 * live in the shared "AudioActivity" preferences, while scroll position and current track live in
 * the activity's own preferences.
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

/**
 * Plays audio streams, stations, and playlists
 */
public class Radio57102 extends SherlockListActivity 
    implements View.OnClickListener
{
	/**
	 * -1 means not yet resolved; onCreate fills it from MenuHelper.getThemeId, and it is then used
	 * for action bar theming and the share fallback title.
	 */
	int themeId = -1;
    /**
     * Replaced from PodcastPreferences on every onStart.
     */
    private PlaybackSource playerType = PlaybackSource.STREAM;

    private static boolean sFirstRun = true;
    
    /**
     * A single Toast is reused, so a quick second message replaces the text on screen instead of
     * queuing another toast.
     */
    private Toast toast = null;

    /**
     * Stays null until the service connection supplies it and is nulled again in onDestroy;
     * callers in this class check it before use.
     */
    AudioService audioService   = null;
    /**
     * When null, the cache context actions fall back to starting AudioCacheService with DOWNLOAD
     * or DELETE intents, and isCached reports false.
     */
    AudioCacheService cacheService = null;
    
    /**
     * onStart binds only when both flags are false, and serviceBinding is set before each
     * bindService call so a second bind is not requested while one is pending; onStop unbinds if
     * either is set and clears both.
     */
    boolean serviceBound        = false;
    private boolean serviceBinding      = false;
    
    private ImageButton playButton      = null;
    private ImageButton pauseButton     = null;
    private ImageButton stopButton      = null;
    /**
     * Looked up lazily by setCurrentTimeText and read by the receiver when it stops the pause
     * blinker.
     */
    TextView timeCurrentView            = null;
    /**
     * onStop clears this, so it must be looked up again before use.
     */
    SeekBar seekBar                     = null;
    
    private Radio57102$AudioServiceReceiver audioReceiver     = null;
    boolean cacheReceiverFlag  = false;
    private Radio57102$SetRingtoneReceiver ringtoneReceiver = null;
    private Radio57102$PlaylistManagerReceiver playlistReceiver = null;
    
    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private Radio57102CacheSyncTask playlistLoadTask = null;
    
    PendingTask backgroundTask = null;
    
    // Context menu options
    private boolean ringtoneEnabled             = false;
    /**
     * These flags decide both which items onCreateContextMenu adds and, again, whether
     * onContextItemSelected acts on them; with these values only track info and share are offered.
     */
    private boolean notificationEnabled         = false;
    private boolean alarmEnabled                = false;
    private boolean shareEnabled                = true;
    
    /**
     * When false, onCreateOptionsMenu removes the share item instead of wiring a
     * ShareActionProvider.
     */
    private boolean shareMenuEnabled            = false;
    
    boolean trackInfoEnabled                = false;
    /**
     * Saved and restored with the instance state; onPrepareDialog fills the track info dialog only
     * while it is true.
     */
    boolean showingTrackInfo                = false;

    /**
     * Created on the thread that builds the activity and used by onPrepareDialog to post error and
     * reset runnables instead of running them inline.
     */
    private final Handler handler               = new Handler();
    
    // Task to get track info
    TrackInfoTask trackInfoTask = null;
    // Track whose info we are getting
    AudioItem pendingTrackInfoItem = null;
    // views
    private View trackInfoView = null;
    /**
     * Captured from the dialog's scroll view in onSaveInstanceState and restored in onCreate;
     * resetTrackInfoScroll sets it back to 0.
     */
    int trackInfoScrollY  = 0;
    /**
     * Shown by onPrepareDialog for the track info dialog and carried across recreation through the
     * saved bundle; a null or empty value hides its heading, line and text.
     */
    String trackInfoTitle = null, trackInfoAlbum = null, trackInfoArtist = null, trackInfoYear = null, trackInfoShoutcast = null, trackInfoDescription = null;
    // title string
    String statusText = null;

    // Playlist
    Playlist playlist = null;
    /**
     * Added to list positions to get playlist indexes; it is not assigned anywhere in this class,
     * so a row position equals the playlist index.
     */
    private int listOffset      = 0;
    /**
     * When true, the next updateListAdapter with a bound service may start track 0 and then resets
     * it; onCreate and clearPendingRefresh set it false.
     */
    boolean needsPlaylistSync   = false;
            
    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean retainingInstance    = false;
    /**
     * List view state from onRestoreInstanceState, applied once in onResume and then dropped.
     */
    private Parcelable listState         = null;
    
    // Support
    private static ThemeHelper sActionBarHelper = new ThemeHelper();
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set when the playlist can
     * be expanded and is saved in the instance state.
     */
    private boolean needRefreshAction   = false;
    /**
     * True when the resource arrays allow expansion; this switches startup to the load path and
     * makes onStop and onRestart save or reload the playlist.
     */
    private boolean playlistExpandable  = false;
    /**
     * Refresh menu item, or null before the menu exists or when refresh is removed;
     * showRefreshProgress and hideRefreshProgress swap its action view.
     */
    private MenuItem refreshItem        = null;
    /**
     * Records a spinner that was requested before the menu existed, so onCreateOptionsMenu can
     * show it later; it also survives recreation through the saved bundle.
     */
    private boolean refreshing          = false;
    
    // Dialogs
    private static final int DIALOG_TRACK_INFO          = 2;
    /**
     * Showing this dialog starts the metadata fetch in onPrepareDialog; id 0 is reserved for
     * DialogFactory in onCreateDialog.
     */
    private static final int DIALOG_TRACK_INFO_PROGRESS = 3;

    // Context menu groups
    private static final int GROUP_RINGTONE             = 1;
    /**
     * Group ids tag context menu items so onContextItemSelected can route them, while the item id
     * carries the list row; onCreateContextMenu adds only the track info, ringtone, notification,
     * alarm and share groups.
     */
    private static final int GROUP_NOTIFICATION_SOUND   = 2;
    private static final int GROUP_ALARM_SOUND          = 3;
    private static final int GROUP_SHARE                = 4;
    private static final int GROUP_TRACK_INFO           = 6;
    private static final int GROUP_CACHE_DOWNLOAD_PLAY  = 11;
    private static final int GROUP_CACHE                = 12;
    private static final int GROUP_CACHE_CANCEL         = 13;
    private static final int GROUP_PLAY                 = 14;
    private static final int GROUP_PLAY_NOW             = 15;
    private static final int GROUP_PAUSE                = 16;
    private static final int GROUP_STOP                 = 17;
    private static final int GROUP_CACHE_DELETE         = 18;
    private static final int GROUP_CACHE_CLEAR          = 19;

    /**
     * Its drawables are released in onDestroy.
     */
    private ImageView backgroundImage   = null;
    
    // Screen rotation
    private int displayRotation = -1;

    // Service connections
    private ServiceConnection audioConnection = new Radio57102PlaybackServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio57102CacheServiceConnection(this);
    
    /**
     * Blinks the elapsed time while paused
     */
    ProgressTicker progressUpdater = new ProgressTicker(new Radio57102BlinkRunnable(this));
    /**
     * Updates the displayed playback position
     */
    Runnable progressRunnable = new Radio57102ProgressRunnable(this);

    // Bridges the helpers call; named as in Radio57096 and Radio57101.
    static String formatTime(int position) { return TimeFormatter.format(position); }
    /**
     * Each static helper here forwards to one member of the given activity; for example,
     * playFirstTrack(radio) is radio.playTrack(0).
     */
    static boolean hasCachedCopy(Radio57102 radio, String uri) { return radio.isCached(uri); }
    static boolean access$3700() { return true; }
    static boolean autoResume() { return false; }
    static void clearPendingTrack(Radio57102 radio) { radio.pendingTrackInfoItem = null; }
    static void resetTrackInfoScroll(Radio57102 radio) { radio.trackInfoScrollY = 0; }
    static void clearTrackInfoTask(Radio57102 radio) { radio.trackInfoTask = null; }
    static void showElapsedTime(Radio57102 radio, String s) { radio.setCurrentTimeText(s); }
    static void startTimeBlink(Radio57102 radio) { radio.progressUpdater.start(); }
    static void playFirstTrack(Radio57102 radio) { radio.playTrack(0); }
    static void clearPendingRefresh(Radio57102 radio) { radio.needsPlaylistSync = false; }
    static void clearPendingTask(Radio57102 radio) { radio.backgroundTask = null; }

    /**
     * Builds text for display in nowPlaying field
     * 
     * @param item   AudioItem that's playing / got selected
     * @return          String to display
     */
    private String buildNowPlayingText(AudioItem item)
    {
        // Builds "title (artist, album, year)" using only the parts that are present, for example
        // "Song (Band, 1999)" with no album, then wraps it in the listening_to string.
        String nowPlaying = "";
        
        // A null item, or an item with neither title nor URI, yields "".
        if (item != null) {
        	nowPlaying = item.getTitle();
        	if (nowPlaying == null || nowPlaying.length() <= 0) {
        		// Without a title the URI stands alone, and no artist, album or year is added.
        		nowPlaying = item.getUri();
        		if (nowPlaying != null && nowPlaying.length() > 0) {
        			nowPlaying = item.getUri();
        		} else {
        			nowPlaying = "";
        		}
        	} else {
        		String artist = item.getArtist();
        		String album = item.getAlbum();
        		String year = item.getYear();
        		final boolean haveArtist = (artist != null && artist.length() > 0);
        		final boolean haveAlbum = (album != null && album.length() > 0);
        		final boolean haveYear = (year != null && year.length() > 0);

        		if (haveArtist || haveAlbum || haveYear) {
        			String news = nowPlaying + " (";        	
        			if (haveArtist) {
        				news += artist;
        				if (haveAlbum) {
        					news += ", " + album;
        				}
        				if (haveYear) {
        					news += ", " + year;
        				}
        			} else if (haveAlbum) {
        				news += album;
        				if (haveYear) {
        					news += ", " + year;            				
        				}
        			} else if (haveYear) {
        				news += year;
        			}
        			nowPlaying = news + ")";
        		}

        		if (item.showsUri()) {
        			if (nowPlaying.length() > 0) {
        				nowPlaying += " ";
        			}
        			nowPlaying += item.getUri();
        		}
        	}
        }
        
        // An empty text stays empty rather than being formatted, so callers can test its length
        // and use their own fallback.
        return nowPlaying.length() == 0 ? "" : getString(R.string.listening_to, nowPlaying);
    }
    
    /**
     * @param position      Absolute item position, already adjusted for offset
     * @param ringtoneType  Ringtone, Notification, or Alarm
     */
    private void setAsRingtone(int position, int ringtoneType)
    {
        // External storage must be mounted before any of the checks below; otherwise a toast
        // naming the ringtone type is shown.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem item = null;
            
            if (playlist != null) {
                // An out-of-range position leaves item null and leads to the could-not-get-item
                // toast.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                
                if (item != null) {
                    // Live streams cannot become a ringtone, notification sound or alarm.
                    if (item.getSource().isLiveStream()) {
                        final String name = getRingtoneTypeName(ringtoneType);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                            name), Toast.LENGTH_LONG).show();                    	
                    } else if (!isPhoneAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    	// Only the ringtone type needs a phone; notification and alarm sounds are
                    	// still allowed on devices without one.
                    	Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                        		Toast.LENGTH_LONG).show();
                    } else {
                        // The service gets the item, the playlist folder and the ringtone type and
                        // works in the background; nothing here waits for it.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                	Toast.makeText(this, R.string.error_could_not_get_selected_item,
                    		Toast.LENGTH_LONG).show();
                }
            } else {
            	Toast.makeText(this, R.string.error_no_playlist,
                		Toast.LENGTH_LONG).show();
            }
        } else {
            // getRingtoneTypeName throws IllegalArgumentException for any type other than alarm,
            // notification or ringtone.
            final String name = getRingtoneTypeName(ringtoneType);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                name), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist.
     * @param maxAge       Don't load a playlist if its older than this
     */
    private void loadPlaylist(long maxAge)
    {
        // maxAge is in milliseconds, and onCreate and onRestart pass 86400000 (24 hours) or 0; the
        // manager's answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED through the playlist
        // receiver.
        Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57102.PlaylistManager.action.LOAD", null, this, Radio57102_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57102_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);    	
    }
    
    /**
     * Sets playlist as adapter for our list view
     */
    void updateListAdapter(ListView listView)
    {
        // A null list view does nothing at all, including the playback sync below.
        if (listView != null) {
            // An existing adapter is pointed at the current playlist instead of being replaced;
            // otherwise a new adapter is created with this screen's row layout.
            if (getListAdapter() != null) {
                PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
                if (listAdapter != null) {
                	listAdapter.setPlaylist(playlist);
                }
            } else {
            	setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio57102));
            }
          
            // Restore top
       		SharedPreferences settings = getPreferences(MODE_PRIVATE);

       		if (settings != null) {
       			// These values are written by savePlaylistState in onPause; the defaults 0 and 0
       			// put the first row at the top.
       			int savedIndex = settings.getInt("listIndex", 0);
       			int savedTop = settings.getInt("listTop", 0);
       			getListView().setSelectionFromTop(savedIndex, savedTop);
       		}
            
            // The flag is used at most once: it is cleared whether or not playback was started.
            if (needsPlaylistSync && playlist != null && audioService != null) {
                boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                // When the service is stopped or is playing another playlist, playback
                // restarts on track 0 of this playlist.
                if (audioService.isStopped() || (audioService.isActive() && !playingThisPlaylist)) {
                    // Playback restarts at track 0 when the service is stopped, or when it is
                    // active with another playlist; a paused or playing copy of this playlist is
                    // left alone.
                    playTrack(0);
                }
                needsPlaylistSync = false;
            }
        }
    }

    /**
     * Save current shuffle setting in the playlists and Preferences.
     * 
     * @param playlistMode what mode to set
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String toastString)
    {
        // The mode goes to the activity's playlist and to the service's playlist, which may be a
        // different object, and is saved as PLAYLIST_MODE, the key getPlaylistMode reads first.
        Playlist actualPlaylist = null;

        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }

        if (audioService != null) {
            actualPlaylist = audioService.getPlaylist();
        }

        if (actualPlaylist != null) {
            actualPlaylist.setPlaylistMode(playlistMode);
        }

        final SharedPreferences currentSettings = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE);
        if (currentSettings != null) {
            SharedPreferences.Editor editor = currentSettings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                // commit writes synchronously, so getPlaylistMode called right afterwards sees the
                // new value.
                editor.commit();
            }
        }

        // Menu callers pass null and stay silent; the shuffle indicator passes text and gets a
        // toast.
        if (toastString != null && toastString.length() > 0) {
            showToast(toastString);
        }
    }
    
    /**
     * Save current repeat setting in the service, the playlist, and Preferences.
     * 
     * @param repeatMode
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastString)
    {
        // Repeat goes to the service, the activity's playlist and the REPEAT_MODE preference,
        // which the playlist receiver reapplies to each newly loaded playlist.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        final SharedPreferences currentSettings = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE);
        if (currentSettings != null) {
            SharedPreferences.Editor editor = currentSettings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastString != null && toastString.length() > 0) {
            showToast(toastString);
        }
    }

    /**
     * Null or empty text shows nothing.
     */
    private void showToast(String text)
    {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }    
    
    void updatePlayPauseButtons(boolean isPlaying)
    {
        // The pause button appears only while this playlist is the one playing; for example, when
        // the service plays another list, the play button stays visible even if isPlaying is true.
        final boolean showPause = (isPlaying && isPlayingThisPlaylist());
        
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
     * Starts the AudioService playing trackIndex. Doesn't send intent if trackIndex points to a non-existant AudioItem
     * 
     * @param trackIndex
     */
    void playTrack(int trackIndex)
    {
        // The index is set before the hand-over below so the service receives the playlist already
        // pointing at the chosen track.
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        
        // Verify that this item actually exists
        AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
        
        if (item != null) {
            if (audioService != null) {
                // Hands over and syncs the playlist, turns off auto resume, then sends the play
                // action with TRACK_INDEX to the service's own class.
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setAutoResume(false);
                // Tell AudioService to start where the user clicked.
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		        intent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", trackIndex);
		        startService(intent);
                // Clearing the cached title view makes the next updateNowPlaying look it up again
                // and write the service's now-playing text.
                trackTitleView = null;

                // When not yet bound, the same play intent is used to bind, and the display is
                // refreshed only when already bound.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                	updateNowPlaying();
                }
            }
        }
    }

    /**
     * Cached title view; null also tells updateNowPlaying to rewrite the title, and both onStop
     * and playTrack clear it.
     */
    private TextView trackTitleView = null;
    void setCurrentTimeText(String text)
    {
    	// The view is found on first use and cached; a missing view makes the call a no-op.
    	if (timeCurrentView == null) {
    		timeCurrentView = (TextView)findViewById(R.id.time_current);
    	}
    	if (timeCurrentView != null) {
    	    timeCurrentView.setText(text);
    	}
    }
    void setTrackTitle(String text)
    {
    	// statusText is kept even when the view is missing, because the receivers compare it with
    	// no_track and onSaveInstanceState saves it.
    	statusText = text;
    	if (trackTitleView == null) {
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	}
    	if (trackTitleView != null) {
    	    trackTitleView.setText(text);
    	}
    }
    
    private String getRingtoneTypeName(int ringtoneType)
    {
        String name;
        
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            default:
                // Error
                throw new IllegalArgumentException("Invalid type: " + ringtoneType); 
        }
        
        return name;
    }

    /**
     * Whether the given source has a file in the audio cache
     */
    boolean isCached(String uri)
    {
        // False when the cache service is unbound or the URI is null or empty; otherwise it checks
        // whether the service's path for the URI exists as a file.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists();
    }

	/**
	 * Asks the playlist manager to build the playlist from the track resources.
	 */
	final void expandPlaylist()
	{
        // The settings playlist goes into the manager's static slot before the EXPAND request
        // starts, and the request names the four track resource arrays and the save file.
        Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57102.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio57102_PlaylistManager.class);
        Playlist playlistSettings = null;
        // Repeat mode is OFF in these settings; the playlist receiver later replaces it with the
        // saved REPEAT_MODE when PLAYLIST_EXPANDED arrives.
        playlistSettings = new PlaylistBuilder(this).setPath("Radio57102/radio_playlist_339857_315366_57102")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        // If the builder yields null, nothing is sent; a toast is shown and the list is bound to
        // the current playlist.
        if (playlistSettings != null) {
            Radio57102_PlaylistManager.setCurrentPlaylist(playlistSettings);
            
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILES_RES_ID", R.array.Radio57102_track_files);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio57102_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio57102_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio57102_track_types);
            
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57102_playlist.json");
            // Asks the manager to save the expanded result, which is why the expand branch of the
            // receiver does not save on its own.
            intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);        
            
            startService(intent);
            
            // If the menu does not exist yet, this only records the request in refreshing, and
            // onCreateOptionsMenu shows the spinner later.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
	}
	
	/**
	 * Works out which PlaylistMode to use.
	 * 
	 * @return the correct PlaylistMode to use
	 */
	final PlaylistMode getPlaylistMode()
	{
	    // The saved PLAYLIST_MODE wins. valueOf throws if the stored name is not a PlaylistMode.
	    String savedMode = getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
	    PlaylistMode playlistMode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;

	    // Fallback order is the activity's playlist, then the service, then SEQUENTIAL; for
	    // example, on a first run with no saved mode, no playlist and no service, the result is
	    // SEQUENTIAL.
	    if (playlistMode == null) {
	        if (playlist != null) {
	            playlistMode = playlist.getPlaylistMode();
	        } else if (audioService != null) {
	            playlistMode = audioService.getPlaylistMode();
	        } else {
	            playlistMode = PlaylistMode.SEQUENTIAL;
	        }
	    }

	    return playlistMode;
	}
    
	/**
	 * Save listIndex, top, selected track, and player state
	 */
	private void savePlaylistState()
	{
		// Save list view selection
		int listIndex = getListView().getFirstVisiblePosition();
		// The first visible row's top offset in pixels, or 0 when no rows exist; together with
		// listIndex it feeds setSelectionFromTop in updateListAdapter.
		int top = 0;
		View firstChild = getListView().getChildAt(0);
		if (firstChild != null) {
			top = firstChild.getTop();
		}
		
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		
		if (settings != null) {
		    SharedPreferences.Editor editor = settings.edit();
		    
		    if (editor != null) {
		        editor.putInt("listIndex", listIndex);
		        editor.putInt("listTop", top);
		        
		        if (playlist != null) {
		            // Save current track
		            editor.putString("playerState", playlist.getPlayerState().name());
		            // With no playlist, only the scroll position is saved.
		            editor.putInt("currentTrack", playlist.getCurrentIndex());
		        }
		        
		        editor.commit();
		    }
		}
	}
	
	final boolean isPlayingThisPlaylist()
	{
		// False when the service is unbound or no playlist is loaded.
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}
    private boolean isPhoneAvailable()
    {
    	TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    // A missing TelephonyManager counts as a phone being present; only PHONE_TYPE_NONE means
	    // there is no phone.
	    return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }
    
    
    private Intent buildShareIntent()
    {
        String nowPlaying = "";
        
        // An active service's now-playing text is used even when it is playing another playlist;
        // the no_track placeholder is not shared, though a shown URI still is.
        if (audioService != null && audioService.isActive()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, title);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            
            if (audioItem != null) {
	            if (audioItem.showsUri()) {
	                if (nowPlaying.length() > 0) {
	                    nowPlaying += " ";
	                }
	                nowPlaying += audioItem.getUri();
	            }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // With no active service, the current item of this playlist is described instead.
            nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
        } 

        // The fallback shares the screen title from MenuHelper, so the text is never empty.
        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to,
                MenuHelper.getTitle(this, themeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        
        return shareIntent;
    }
	
    private void showRefreshProgress()
    {
        // The flag is cleared once the spinner is actually shown and set when the menu item does
        // not exist yet.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshing = false;
        } else {
            refreshing = true;
        }
    }

    final void hideRefreshProgress()
    {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        // Clears any pending request too, so a later onCreateOptionsMenu will not show a stale
        // spinner.
        refreshing = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null) {
            // NO_ID lets the inflated controls keep the id from their own layout, so lookups such
            // as R.id.track_title and R.id.play work.
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(View.NO_ID);
            View controls = controlsStub.inflate();
            if (controls == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView)controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    // parseColor throws IllegalArgumentException on a bad string, in which case
                    // the default color stays.
                    try {
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Keep the default color
                    }
                }
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            // The activity itself handles clicks through onClick, which tells buttons apart by
            // view id.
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

        if (themeId == -1) {
            // Resolved only once, because the field starts at -1.
            themeId = MenuHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            MenuHelper.setupActionBar(actionBar, false, sActionBarHelper.get(this, "list"));
            MenuHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio57102_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // True when a track info fetch was pending or the dialog was showing, which later
            // makes onCreate call loadPlaylist with a max age of 0 instead of 24 hours.
            restoringTrackInfo = pendingTrackInfoItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // Restores the title text shown before recreation.
                setTrackTitle(statusText);
            }
            // A spinner that was requested before the menu existed is requested again.
            refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        // Only an explicit request elsewhere can make updateListAdapter start playback.
        needsPlaylistSync = false;

        // If the manager is already loading, no new request is sent, and the result arrives
        // through the receiver registered in onStart.
        if (!Radio57102_PlaylistManager.isLoading(this)) {
            // An expandable playlist is loaded from the saved file, whereas any other playlist is
            // built right away from the four resource arrays and shown without the manager.
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio57102_track_types,
                    R.array.Radio57102_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                playlist = new PlaylistBuilder(this).setPath("Radio57102/radio_playlist_339857_315366_57102")
                        .setTracks(this, R.array.Radio57102_track_files, R.array.Radio57102_track_titles,
                                R.array.Radio57102_track_descriptions, R.array.Radio57102_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                updateListAdapter(listView);
            }
        } else {
            // A fresh start recomputes the flags, while a restored bundle already carried them.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio57102_track_types, R.array.Radio57102_track_files);
            }
            // Shows the spinner again when the running manager work is an expansion.
            if (Radio57102_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        ActivityHook.attach(this);

        // The rotation is recorded once at creation.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * On pause, save position in playlist
     */
    @Override
    protected void onPause() {
    	ActivityTracker.onPause(this);

		super.onPause();

        // Stores scroll position, player state and current track in the activity's preferences,
        // where updateListAdapter reads the scroll values back.
        savePlaylistState();
				
		// Reset on every pause; only onRetainNonConfigurationInstance sets it back to true.
		retainingInstance = false;
    }

	final void updateNowPlaying()
    {
        // Touches the screen only when this playlist is the one the service holds.
        if (audioService != null && isPlayingThisPlaylist()) { // If the one playing is this Activity's playlist
            if (audioService.isActive()) {
                // The title is written only when the cached view was cleared, such as after onStop
                // or playTrack, so a title set by a receiver is not overwritten on every call.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int currentPos = audioService.getPosition();
                
                // -1 means the service has no position, and it is shown as "0:00".
                if (currentPos != -1) {
                    setCurrentTimeText(TimeFormatter.format(currentPos));
                } else {
                    setCurrentTimeText("0:00");
                }
                
                if (audioService.isPlaying() && timeCurrentView != null) {
                    // Schedules one progress refresh a second later, and only while playing; a
                    // paused service relies on the blinker instead.
                    timeCurrentView.postDelayed(progressRunnable, 1000);
                }
            } else {
                setCurrentTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

	final void savePlaylist()
	{
        Intent intent = new Intent("com.mivorio.dev315366.app339857.Radio57102.PlaylistManager.action.SAVE", null, this, Radio57102_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339857.PlaylistManager.extra.FILENAME", "Radio57102_playlist.json");
        // The manager saves whatever sits in its static slot, so the slot is filled before the
        // SAVE request starts.
        Radio57102_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
	}
    
	/*
	 * On stop, save the playlist, unregister receivers and unbind the service
	 */
	@Override
    protected void onStop()
    {
        super.onStop();
                
        // Only expandable playlists are saved, and not while a save is already in progress.
        if (playlistExpandable && !Radio57102_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        
        // Playlist load tasks
        if (playlistLoadTask != null) {
            // Cancels with interruption so the task does not outlive the visible screen.
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }

    	// Unbinds even while a bind is still pending, and clears both flags so the next onStart
    	// binds again.
    	if (serviceBound || serviceBinding) {
    		unbindService(audioConnection);
    		serviceBound = false;
    		serviceBinding = false;
    	}
        if (audioReceiver != null) {
            // Receivers are removed so nothing updates this screen while it is stopped; onStart
            // registers fresh ones because the fields are nulled here.
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
        	unregisterReceiver(playlistReceiver);
        	playlistReceiver = null;
        }
        
        // Dropping cached views forces fresh lookups, and a null title view makes the next
        // updateNowPlaying rewrite the title.
        trackTitleView = null;
        seekBar = null;

        // Also clears any pending spinner request.
        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

    /*
     * On start, register receivers and bind service
     */
    @Override
	protected void onStart()
	{
		super.onStart();
		
		ActivityTracker.onStart(this);
		
		MenuHelper.updateActionBar(getSupportActionBar(), themeId);
		
		playerType = PodcastPreferences.getPlayMode(this);
        
        // Bind service, if needed
        if (!serviceBound && !serviceBinding) {
        	// BIND_AUTO_CREATE creates the service if needed, and serviceBinding blocks a second
        	// bind until onStop or the connection clears it.
        	serviceBinding = true;
        	Intent intent = new Intent("com.mivorio.dev315366.app339857.audio.action.START", null, Radio57102.this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        
        if (audioReceiver == null) {
            // Each receiver is created and registered at most once per start, matching the
            // unregistering in onStop.
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339857.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            audioReceiver = new Radio57102$AudioServiceReceiver(this);
            if (audioReceiver != null) {
            	registerReceiver(audioReceiver, filter);
            }
        }
        
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app339857.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            ringtoneReceiver = new Radio57102$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
            	registerReceiver(ringtoneReceiver, filter);
            }
        }
        
        if (playlistReceiver == null) {
	        // The playlist actions listed here are the ones Radio57102$PlaylistManagerReceiver
	        // tells apart.
	        IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339857.Radio57102.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("com.mivorio.dev315366.app339857.Radio57102.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("com.mivorio.dev315366.app339857.Radio57102.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("com.mivorio.dev315366.app339857.Radio57102.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("com.mivorio.dev315366.app339857.Radio57102.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        playlistReceiver = new Radio57102$PlaylistManagerReceiver(this);
	        if (playlistReceiver != null) {
	        	registerReceiver(playlistReceiver, filter);
	        }
        }
        
        // Sync player status
        updateNowPlaying();
    }
    
    /*
     * Reload or rebuild an expandable playlist depending on its saved status
     */
	@Override
    protected void onRestart()
    {
        super.onRestart();
        
        // Only expandable playlists are refreshed. EXPANDED status rebuilds from the resource
        // arrays, SAVED status reloads with a 24 hour max age, and any other status does nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();

        	PlaylistStatus status = Radio57102_PlaylistManager.readStatus(this);
        	if (status == PlaylistStatus.EXPANDED) {
        	    expandPlaylist();
        	} else if (status == PlaylistStatus.SAVED) {
        	    loadPlaylist(86400000L);
        	}
        }
    }

    @Override
	protected void onDestroy()
	{
        ActivityTracker.onDestroy(this);

		super.onDestroy();
    	
        AudioService temp = audioService;
    	
        // Cancels a running metadata or art fetch so its listener does not report to a destroyed
        // activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
    	
    	// Drops the service reference; unbinding has already happened in onStop.
    	audioService = null;
    	
    	if (backgroundImage != null) {
    		// Clearing both drawables lets the background image be released together with the
    		// view.
    		backgroundImage.setImageDrawable(null);
    		backgroundImage.setBackgroundDrawable(null);
    		backgroundImage = null;
    	}
	}

    @Override
    protected void onUserLeaveHint()
    {
        AudioService service = audioService;
    }

    @Override
    public void onBackPressed()
    {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        
        // With sharing enabled, the share item's provider receives an intent built from the
        // playback state at menu creation time.
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(buildShareIntent());
            }
        } else {
            // Remove the menu item
            menu.removeItem(R.id.share);
        }
        
        // The default options are added after the screen's own menu, which is why refresh is
        // looked up only afterwards.
        inflater.inflate(R.menu.default_options_menu,  menu);
        
        // The refresh item is remembered so the spinner can be swapped into it, and a request
        // recorded earlier in refreshing is shown now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshing) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
    	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean success = false;
        
        // Cases that set success are finished here; the shuffle cases leave it false, so after
        // changing the mode the item still goes to MenuHelper.handleOptionsItem and then to super.
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                success = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before the rebuild, so updateListAdapter can
                // restore it when the expanded playlist arrives.
                savePlaylistState();
                expandPlaylist();
                success = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                success = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat choices need a loaded playlist; without one the item falls through to
                // MenuHelper and super.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    success = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    success = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    success = true;
                }
                break;
            case R.id.goto_current_track:
            	if (playlist != null) {
            		AudioService service = audioService;
            	}
            	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            	success = true;            		
            	break;
            }
    
        if (!success) {
            success = MenuHelper.handleOptionsItem(this, item);
        }

    	if (!success) {
    	    success = super.onOptionsItemSelected(item);
    	}
    	
        return success;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // A negative index is ignored; with listOffset at 0, the row position is the playlist
        // index.
        int playIndex = position + listOffset;
        if (playIndex >= 0) {
        	playTrack(playIndex);
        }

        super.onListItemClick(l, v, position, id);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Only list rows are registered for this menu, so menuInfo is always an
        // AdapterContextMenuInfo here.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        AudioItem item = null;

        int position = info.position + listOffset;

        // An invalid index produces an empty menu. Each item's id is the raw row position, to
        // which onContextItemSelected adds listOffset again.
        if (playlist != null && playlist.isValidIndex(position)) {
            item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(GROUP_TRACK_INFO,
                    info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
                
            if (ringtoneEnabled && isPhoneAvailable()) {
                menu.add(GROUP_RINGTONE,
                    info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(GROUP_NOTIFICATION_SOUND,
                    info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(GROUP_ALARM_SOUND,
                    info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(GROUP_SHARE,
                    info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        ProgressDialog progressDialog = null;
        Context context = this;
        
        switch (id) {
            // Id 0 is delegated to DialogFactory.
            case 0 :
                dialog = DialogFactory.create(this);
                break;
            case DIALOG_TRACK_INFO :
                // The inflated view is kept in a field so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll position.
                trackInfoView = LayoutInflater.from(context).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(context).setTitle(R.string.track_info_dialog_title)
                	.setView(trackInfoView)
                	.setPositiveButton(android.R.string.ok, new Radio57102PlaybackClickListener(this))
                	.setOnCancelListener(new Radio57102PlaybackCancelListener(this)).create();
                break;
            case DIALOG_TRACK_INFO_PROGRESS :
                // Indeterminate spinner shown while the fetch started in onPrepareDialog runs;
                // cancelling goes to Radio57102TaskCancelListener.
                progressDialog = new ProgressDialog(context);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio57102TaskCancelListener(this));
            	break;
            default :
                dialog = super.onCreateDialog(id);
        }
        
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO :
                // Each section below shows its heading, divider line and text together when the
                // value is non-empty and hides all three otherwise.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    // Artist
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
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
                    } else {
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

                    // Album
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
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
                    } else {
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
                    
                    // Year
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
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
                    } else {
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
                    
                    // Shoutcast
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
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
                    } else {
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
                    
                    // Description
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);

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

	                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
	                        if (scrollView != null) {
	                            // Posted to the scroll view's queue, so the runnable runs after
	                            // the current layout work rather than immediately.
	                            scrollView.post(new Radio57102ScrollRunnable(this, scrollView));
	                        }
                        }
                    } else {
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
                break;
            case DIALOG_TRACK_INFO_PROGRESS :
                // Every showing of the progress dialog starts a new fetch for the pending item:
                // live streams use ArtTask on the URI, assets use MetadataTask on an opened
                // descriptor, and anything else uses FileTrackInfoTask on the URI.
                AudioItem item = pendingTrackInfoItem;
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                    	pendingTrackInfoItem = item;
                        Radio57102MetadataLoadListener albumArtLoadListener = new Radio57102MetadataLoadListener(this, item);
                        ArtTask artTask = new ArtTask(albumArtLoadListener);
                        // Kept in trackInfoTask so onDestroy can cancel the fetch.
                        trackInfoTask = artTask;
                        artTask.execute(new String[] { item.getUri() });
                    } else {
                    	pendingTrackInfoItem = item;
                        Radio57102TrackInfoListener trackInfoLoadListener = new Radio57102TrackInfoListener(this, item);
                        if (item.isAsset()) {
                            MetadataTask metadataTask = new MetadataTask(trackInfoLoadListener);
                            trackInfoTask = metadataTask;

                            try {
                                String fromUri = item.getUri();
                                String folder = playlist != null ? playlist.getFolder() : null;
                                // Assets sit under the playlist folder; for example, folder
                                // "music" and URI "a.mp3" open "music/a.mp3". A null or empty
                                // folder uses the URI as it is.
                                if (folder != null && !"".equals(folder)) {
                                    // Assets are stored under the playlist's folder
                                    fromUri = folder + "/" + fromUri;
                                }
                                AssetFileDescriptor assetFd = getAssets().openFd(fromUri);
                                metadataTask.execute(new AssetFileDescriptor[] { assetFd });
                            } catch (IOException e) {
                                e.printStackTrace();
                                // If opening fails, the fetch state is cleared and a reset
                                // runnable is posted for the item instead of running the task.
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
		                        
		                        if (handler != null) {
		                            handler.post(new Radio57102ResetTrackRunnable(this, item));
		                        }
                            }
                        } else {
                            FileTrackInfoTask fileTask = new FileTrackInfoTask(trackInfoLoadListener);
                            trackInfoTask = fileTask;
                            fileTask.execute(new String[] { item.getUri() });
                        }
                    }
                } else {
                    // Without a pending item no task starts, and an error toast runnable is posted
                    // instead.
                    if (handler != null) {
                        handler.post(new Radio57102ErrorToastRunnable(this));
                    }
                }
                break;
        }
    }

    @Override
	protected void onResume()
	{
    	super.onResume();
    	
		// Restore top
		if (listState != null) {
			// Applied once and then cleared, so later resumes keep the user's current scroll.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
    public Object onRetainNonConfigurationInstance()
    {
        // Cleared again in the next onPause.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Picked up in onResume, once the list has been rebound.
		listState = savedInstanceState.getParcelable("listState");
	}

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
        
		// Save top
		listState = getListView().onSaveInstanceState();
        // Saved here and read back by onRestoreInstanceState on recreation.
        outState.putParcelable("listState", listState);
        
        if (pendingTrackInfoItem != null) {
            // A pending fetch survives recreation; onCreate reads it back under
            // "GettingTrackInfo".
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is captured only while the dialog is showing.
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
        
        // The key says the spinner should start once the refresh action exists, which is how
        // onCreate and onCreateOptionsMenu use it.
        outState.putBoolean("StartProgressWhenActionReady", refreshing);
        
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {                 
        boolean success = false;
        // The item id is the list row that onCreateContextMenu stored; -1 means no row, and the
        // item then goes to super.
        int position = item.getItemId();

        if (position != -1) {
            AudioItem audioItem;
            position += listOffset;
            switch (item.getGroupId()) {
                case GROUP_RINGTONE :
                    // The enable flags are checked again, so a disabled action does nothing even
                    // if its item reaches here.
                    if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case GROUP_NOTIFICATION_SOUND :
                    if (notificationEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case GROUP_ALARM_SOUND :
                    if (alarmEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case GROUP_SHARE :
                    if (shareEnabled) {
                        String title = "";
                        Intent intent = null;

                        if (playlist != null) {
                            audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                title = buildNowPlayingText(audioItem);
                                // When the item gives no text, the screen title from MenuHelper is
                                // shared instead.
                                if (title.length() == 0) {
                                    title = getString(R.string.listening_to,
                                        MenuHelper.getTitle(this, themeId));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, title);
                            } else {
                            	// Error
                            	Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            		Toast.LENGTH_LONG).show();
                            }
                        } else {
                        	// Error
                        	Toast.makeText(this, R.string.error_no_playlist,
                        		Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case GROUP_TRACK_INFO :
                    // Verify selected item still exists
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getSource().isLiveStream();
                            // showDialog triggers onPrepareDialog for the progress dialog, which
                            // starts the fetch for this pending item.
                            pendingTrackInfoItem = audioItem;
            				showDialog(DIALOG_TRACK_INFO_PROGRESS);
                        }
                    }
                    break;
                case GROUP_PLAY :
                	playTrack(position);
                	break;
                case GROUP_PLAY_NOW :
                	playTrack(position);
                	break;
                case GROUP_PAUSE :
                    if (audioService != null && playlist != null) {
                        // Pause and stop act only when this row is the current track of the
                        // playlist the service is playing; otherwise nothing is sent.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.syncPlaylist();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case GROUP_STOP :
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.syncPlaylist();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case GROUP_CACHE_DOWNLOAD_PLAY :
                	if (playlist != null) {
                		AudioItem auditem = playlist.getItem(position);
                		if (auditem != null && auditem.isDownloadable() && !auditem.getSource().isLiveStream()) {
	                		// When bound, the cache service is called directly; when not, a
	                		// DOWNLOAD intent with AUTOPLAY true is started.
	                		if (cacheService != null) {
	                			cacheService.download(auditem.getUri(), false, true);
	                		} else {
			                    Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD", null,
			                    	getApplicationContext(), AudioCacheService.class);
			                    intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", auditem.getUri());
			                    intent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", true);
			                    startService(intent);
	                		}
                		}
                	}
                	break;
                case GROUP_CACHE :
                	if (playlist != null) {
                		AudioItem auditem = playlist.getItem(position);
                		if (auditem != null && auditem.isDownloadable() && !auditem.getSource().isLiveStream()) {
	                		// Same as above, but the intent path sends AUTOPLAY false so the file
	                		// is only cached.
	                		if (cacheService != null) {
	                			cacheService.download(auditem.getUri(), false, false);
	                		} else {
			                    Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD", null,
			                    	getApplicationContext(), AudioCacheService.class);
			                    intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", auditem.getUri());
			                    intent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", false);
			                    startService(intent);
	                		}
                		}
                	}
                	break;
                case GROUP_CACHE_CANCEL :
                	// Cancelling needs a bound cache service; there is no intent fallback.
                	if (playlist != null && cacheService != null) {
                		AudioItem auditem = playlist.getItem(position);
                		if (auditem != null) {
                			cacheService.cancelDownload(auditem.getUri());
                		}
                	}
                	break;
                case GROUP_CACHE_CLEAR :
                	if (playlist != null) {
                		AudioItem auditem = playlist.getItem(position);
                		if (auditem != null) {
	                		// Deletes the cached file directly when bound, otherwise through a
	                		// DELETE intent.
	                		if (cacheService != null) {
	                    		cacheService.deleteCachedFile(auditem.getUri());
	                        } else {
	                            Intent intent = new Intent("com.mivorio.dev315366.app339857.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	                            intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", auditem.getUri());
	                            startService(intent);
	                        }
                		}
                	}
                	break;
                case GROUP_CACHE_DELETE :
                	if (audioService != null && playlist != null) {
                		boolean needsRefresh = false;
                        // For the track now playing, the player is released before its cache
                        // progress is reset to 0. Other rows only have their progress reset, which
                        // needs a bound cache service, and the list is redrawn when anything
                        // changed.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.syncPlaylist();
                            audioService.setAutoResume(false);
                            audioService.releasePlayer();

                            if (cacheService != null) {
	                    		cacheService.setProgress(playlist.getUriAt(position), 0);
                            }
                            needsRefresh = true;
                        } else if (cacheService != null) {
		                    cacheService.setProgress(playlist.getUriAt(position), 0);
                    		needsRefresh = true;
                        }
                        if (needsRefresh) {
	                		BaseAdapter adapter = (BaseAdapter)getListAdapter();
	                		if (adapter != null) {
	                			adapter.notifyDataSetChanged();
	                		}
                        }
                	}
                	break;
	            default:
	                // Unknown groups return super's answer directly, skipping the success flag
	                // below.
	                return super.onContextItemSelected(item);
            }
            success = true;
        } else {
            success = super.onContextItemSelected(item);
        }
        
        return success;
    }
	
	@Override
    public void onClick(View view)
    {
    	// A null view is ignored.
    	if (view == null) {
    		return;
    	}
    	
    	int viewId = view.getId();
        if (viewId == R.id.play) {
            if (audioService != null) {
        		// Play hands over this playlist and starts its current track, or track 0 when no
        		// playlist is loaded.
        		audioService.setPlaylist(playlist);
        		audioService.syncPlaylist();
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		        intent.putExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
		        intent.putExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 3);
		        startService(intent);
            }
        } else if (viewId == R.id.pause) {
        	if (audioService != null) {
        		Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
        		startService(intent);
        	}
        } else if (viewId == R.id.stop) {
        	if (audioService != null) {
        		Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        		startService(intent);
        	}
        } else if (viewId == R.id.prev) {
        	// Prev
        	if (isPlayingThisPlaylist()) {
	        	// Previous and next go to the service only while it plays this playlist; otherwise
	        	// only this list's selection moves and the rows are redrawn.
	        	if (audioService != null) {
	        		Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
	        		startService(intent);
	        	}
        	} else if (playlist != null) {
        		// The service is playing a different list, so only move the selection in this one
        		playlist.previous();

        		BaseAdapter adapter = (BaseAdapter)getListAdapter();
        		if (adapter != null) {
        			adapter.notifyDataSetChanged();
        		}
        	} else {
        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        	}
        } else if (viewId == R.id.next) {
        	// Next
        	if (isPlayingThisPlaylist()) {
	        	if (audioService != null) {
	        		Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
	        		startService(intent);
	        	}
        	} else if (playlist != null) {
        		// The service is playing a different list, so only move the selection in this one
        		playlist.moveToNext(AdvanceReason.MANUAL);

        		BaseAdapter adapter = (BaseAdapter)getListAdapter();
        		if (adapter != null) {
        			adapter.notifyDataSetChanged();
        		}
        	} else {
        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        	}
        } else if (viewId == R.id.indicator_shuffle_box) {
            // Shuffle
            PlaylistMode shuffleMode = getPlaylistMode();
            // Toggles the effective mode from getPlaylistMode, so a first press with no saved mode
            // and a sequential playlist turns shuffle on.
            if (shuffleMode == PlaylistMode.SEQUENTIAL) {
                setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
            } else {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
            }
        } else if (viewId == R.id.indicator_repeat_box) {
            // Repeat
            RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev315366.app339857.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));

            // The stored mode cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
            // each time; valueOf throws if the stored name is not a RepeatMode.
            switch (repeatMode) {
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
