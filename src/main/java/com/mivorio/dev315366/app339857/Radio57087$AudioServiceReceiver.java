/*
 * Turns playback-service broadcasts into screen updates on the radio activity, but only while the
 * service holds the same playlist as the activity. A state change drives the play and pause
 * buttons, the seek bar, the elapsed-time text, the blink ticker and the track title, then redraws
 * the list so each row's play state follows. Position broadcasts move the seek bar and the time
 * text, and now-playing text and error broadcasts replace the title. It reads and writes the
 * activity's package-visible fields (seekBar, positionTimer, statusText, audioService) directly.
 * It relies on the activity's setters to look views up lazily when those fields are null.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio57087$AudioServiceReceiver extends BroadcastReceiver {
	final Radio57087 activity;
	
	public Radio57087$AudioServiceReceiver(Radio57087 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		// Broadcasts about another playlist, or arriving with no bound service, are dropped
		// entirely, so playback started elsewhere does not disturb this screen's controls.
		boolean isServicePlayingPlaylist = activity.isServicePlayingPlaylist();
    	if (isServicePlayingPlaylist) {
        	if ("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED".equals(action)) {
        		String stateName = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.STATE");
        		int playerType = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 0);
           		// PlaybackState.valueOf throws on an unknown name and on a missing STATE extra, so
           		// the service must send a valid state name with every STATE_CHANGED broadcast.
           		switch (PlaybackState.valueOf(stateName)) 
            	{
               	// Preparing refreshes the title from the service and shows pause. It also zeroes
               	// the seek bar and time, and stops the blink while forcing the time view visible
               	// so it is not left hidden mid-blink.
               	case Preparing:
            		if (activity.audioService != null) {
            			activity.setTrackTitle(activity.audioService.getNowPlayingText());
            		}
            		
            		activity.updatePlayPauseButtons(true);
            		
                	// The ticker is stopped only when the time view already exists; if it does
                	// not, the ticker keeps running.
                	if (activity.positionTimer != null) {
						if (activity.timeCurrentView != null) {
	                		activity.positionTimer.stop();
	                		activity.timeCurrentView.setVisibility(View.VISIBLE);						
						}
          			}
          
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					
					activity.setCurrentTimeText("0:00");
				
                	break;
               	// Paused shows play and starts the ticker so the elapsed time blinks while
               	// playback is held.
               	case Paused:
                	activity.updatePlayPauseButtons(false);
                	if (activity.positionTimer != null) {
               			activity.positionTimer.start();
               		}
               		break;
               	case Stopped:
               		// onStop clears seekBar, so Stopped looks the view up again before resetting
               		// it to 0.
               		if (activity.seekBar == null) {
            			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
            		}
            
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					
					activity.setCurrentTimeText("0:00");
					activity.updatePlayPauseButtons(false);
                    
					if (activity.positionTimer != null) {
						if (activity.timeCurrentView != null) {
                			activity.positionTimer.stop();
                			activity.timeCurrentView.setVisibility(View.VISIBLE);						
						}
            		}
            
            		// The title is blanked unless it already shows the no-track text, so a stopped
            		// player does not keep showing the last track's name.
            		if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {							                    			  
            			activity.setTrackTitle("");
            		}

					break;
                case Playing:
                	// Playing re-reads position and title through updatePlaybackUi, which also
                	// schedules the one-second position updater.
                	activity.updatePlaybackUi();
                
                	activity.updatePlayPauseButtons(true);
                
                	if (activity.positionTimer != null) {
						if (activity.timeCurrentView != null) {
                			activity.positionTimer.stop();
                			activity.timeCurrentView.setVisibility(View.VISIBLE);
						}						
					}
					break;
				default:
					break;
            	}
            	
            	// Every handled state change redraws the list, so each row's play indicator
            	// follows the service.
            	BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            	if (adapter != null) {
            		adapter.notifyDataSetChanged();
            	}
			}
 			else if ("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED".equals(action)) {
				// The position goes unchanged to both the seek bar and TimeFormatter; a missing
				// extra counts as 0, which shows 0:00.
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
				}
				else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0);
					activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
				}
			}
            else if ("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {				
				String text = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.NOW_PLAYING_TEXT");
				// Empty or missing text falls back to the no-track string. Non-empty text is
				// blanked when the service is stopped and a title other than no-track is already
				// showing.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				}
				else {
					if (activity.audioService != null &&
						activity.audioService.getState() == PlaybackState.Stopped &&
						activity.statusText != null && 
						!activity.statusText.equals(activity.getString(R.string.no_track))) {
						
						// Set current track to empty track 
						// rather than the last track's title.
						text = "";
					}						
				}
				
				activity.setTrackTitle(text);
			}
			else if ("com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes are reflected through the state broadcasts.
            }
            else if ("com.mivorio.dev315366.app339857.broadcast.ERROR".equals(action)) {
				// A null message leaves the current title as it is.
				String text = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.ERROR_MESSAGE");
				if (text != null) {
					activity.setTrackTitle(text);
				}
			}
    	}
	}
}
