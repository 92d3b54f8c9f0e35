/*
 * Turns the playback service's broadcasts into screen updates on the Radio57102 activity it was
 * built with, reaching straight into that activity's package-private fields and helpers. Nothing
 * happens unless the activity's playlist is the one the service is playing. STATE_CHANGED resets
 * or refreshes the seek bar, elapsed time, play/pause buttons, pause blinker and title, then
 * redraws the list. POSITION_CHANGED moves the seek bar and the time, NOW_PLAYING_TEXT_CHANGED and
 * ERROR change the title, and TRACK_CHANGED is accepted but ignored. The activity registers the
 * receiver in onStart and unregisters it in onStop, which also nulls seekBar, so views are looked
 * up lazily here.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio57102$AudioServiceReceiver extends BroadcastReceiver
{           
    /**
     * Activity whose views and service reference are updated; set once in the constructor and read
     * on every broadcast.
     */
    final Radio57102 radio;
    
	public Radio57102$AudioServiceReceiver(Radio57102 radio) {
		super();
		this.radio = radio;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
        // Broadcasts about a different playlist must not touch this screen, so every branch sits
        // behind this check, which is false while the service is unbound or no playlist is loaded.
        if (radio.isPlayingThisPlaylist()) {
	        if ("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED".equals(action)) {
	            String stateString = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.STATE");
	            intent.getIntExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 0);
	
	            // valueOf throws IllegalArgumentException for an unknown name and
	            // NullPointerException when the STATE extra is missing, so the sender must always
	            // include a valid PlaybackState name.
	            final PlaybackState state = PlaybackState.valueOf(stateString);
	            switch (state) {
		            case Stopped :
		                // onStop sets seekBar to null, so it is looked up again here; the second
		                // check covers a layout without R.id.seekbar.
		                if (radio.seekBar == null) {
		                	radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
		                }
		
		                if (radio.seekBar != null) {
		                	radio.seekBar.setProgress(0);
		                }
	    	            radio.setCurrentTimeText("0:00");
		                radio.updatePlayPauseButtons(false);

		                // Stopping the pause blinker and forcing the time view visible makes sure
		                // the time does not stay hidden if a blink left it invisible.
		                if (radio.progressUpdater != null) {
			                if (radio.timeCurrentView != null) {
			                	radio.progressUpdater.stop();
			                	radio.timeCurrentView.setVisibility(View.VISIBLE);
			                }
		                }

		                // The title is cleared only when it is not already the no_track text, so
		                // that placeholder survives a stop.
		                if (radio.statusText != null &&
		                    !radio.statusText.equals(radio.getString(R.string.no_track))) {
		                	radio.setTrackTitle("");
		                }
		                break;
		            case Preparing :
		                if (radio.audioService != null) {
		                	// While preparing, the service's now-playing text shows at once and
		                	// the pause button appears, and the position goes back to the start as
		                	// in Stopped.
		                	radio.setTrackTitle(radio.audioService.getNowPlayingText());
		                }
		                radio.updatePlayPauseButtons(true);
		                if (radio.progressUpdater != null && radio.timeCurrentView != null) {
		                	radio.progressUpdater.stop();
		                	radio.timeCurrentView.setVisibility(View.VISIBLE);
		                }
		            	if (radio.seekBar != null) {
		            		radio.seekBar.setProgress(0);
		            	}
		            	radio.setCurrentTimeText("0:00");
		            	break;
		            case Playing :
		                // updateNowPlaying refreshes the time and buttons and, while the service
		                // is playing, schedules the next position refresh one second later.
		                radio.updateNowPlaying();
		
		                radio.updatePlayPauseButtons(true);
		                if (radio.progressUpdater != null && radio.timeCurrentView != null) {
		                	radio.progressUpdater.stop();
		                	radio.timeCurrentView.setVisibility(View.VISIBLE);
		                }
		                break;
		            // Paused is the only state that blinks the shown position.
		            case Paused :
		                radio.updatePlayPauseButtons(false);
		                if (radio.progressUpdater != null) {
		                	// The blinker starts only here; Stopped, Preparing and Playing all
		                	// stop it again.
		                	radio.progressUpdater.start();
		                }
		                break;
		            default :
		                // Nothing
		                break;
	            }
	
	            // Every STATE_CHANGED, including unlisted states, redraws the rows; getListAdapter
	            // is null until the activity installs an adapter, hence the check.
	            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
	            if (adapter != null) {
	                adapter.notifyDataSetChanged();
	            }
	        } else if ("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED".equals(action)) {
	            String currentPosition = null;
	            if (radio.seekBar != null) {
	                // The position is in milliseconds with 0 as the default, and the same number
	                // is used as the seek bar's progress; for example, 65000 sets progress 65000
	                // and the formatted time.
	                int currentPositionMillis = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0);
	                radio.seekBar.setProgress(currentPositionMillis);
	            	currentPosition = TimeFormatter.format(currentPositionMillis);
	            } else {
	                int currentPositionMillis = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0);
	            	currentPosition = TimeFormatter.format(currentPositionMillis);
	            }
	            radio.setCurrentTimeText(currentPosition);
	        } else if ("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	            final String nowPlaying = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.NOW_PLAYING_TEXT");
	            String trackTitle = null;
	            // A missing or empty text shows the no_track string instead.
	            if (nowPlaying != null && nowPlaying.length() != 0) {
	            	trackTitle = nowPlaying;
		            // While the service is stopped, new text blanks the title unless the title
		            // already shows no_track. For example, with the service Stopped and the title
		            // "Song A", an incoming "Song B" leaves the title empty; with the title
		            // showing no_track, "Song B" is shown.
		            if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped &&
		                    radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
		                	trackTitle = "";
		            }
	            } else {
	                trackTitle = radio.getString(R.string.no_track);
	            }
	            radio.setTrackTitle(trackTitle);
	        } else if ("com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED".equals(action)) {
	        } else if ("com.mivorio.dev315366.app339857.broadcast.ERROR".equals(action)) {
	            final String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.ERROR_MESSAGE");
	            // A broadcast without a message leaves the title as it was.
	            if (errorMessage != null) { 
	            	radio.setTrackTitle(errorMessage);
	            }
	        }
        }
    }
}
