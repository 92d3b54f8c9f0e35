/*
 * Turns playback broadcasts from the audio service into UI changes on the activity passed to the
 * constructor. State changes drive the play/pause buttons, the position ticker, the seek bar and
 * the track title. Position broadcasts move the seek bar and the elapsed time, and text and error
 * broadcasts replace the title. Every broadcast is ignored unless the activity's own playlist is
 * the one the service is playing, so another playlist playing elsewhere leaves this screen alone.
 * The receiver reads and writes the activity's package-visible fields directly.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio57090$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Set once in the constructor; the receiver is registered in the activity's onStart and
	 * unregistered in its onStop, so this reference lives only while the activity is started.
	 */
	final Radio57090 activity;

	public Radio57090$AudioServiceReceiver(Radio57090 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final Radio57090 activity = this.activity;
		String action = intent.getAction();
		
		if (activity.isPlayingOwnPlaylist()) {
			if ("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED".equals(action)) {
				// valueOf throws if the STATE extra is missing or is not a PlaybackState constant
				// name, so every STATE_CHANGED sender must include a valid state.
				PlaybackState state = PlaybackState.valueOf(intent.getStringExtra("com.mivorio.dev315366.app339857.extra.STATE"));
				intent.getIntExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 0);
				
				switch (state) {
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						
	                   // The ticker started by the Paused branch is stopped here, and the time
	                   // view is set visible again in case it was left hidden; both must exist
	                   // before either is touched.
	                   if (activity.positionTimer != null && activity.currentTimeView != null) {
	                        activity.positionTimer.stop();
	                        activity.currentTimeView.setVisibility(View.VISIBLE);
	                   }
	                   
	                   // A new track starts from the beginning, so the seek bar and the elapsed
	                   // time both go back to zero before any position broadcast arrives.
	                   if (activity.seekBar != null)
	                       activity.seekBar.setProgress(0);
	                   
		               activity.setCurrentTimeText("0:00");
		               break;
					case Playing:
					    // updatePlaybackUi pulls the time and the title from the service before
					    // the buttons are set to the playing look.
					    activity.updatePlaybackUi();
						activity.updatePlayPauseButtons(true);
                        if (activity.positionTimer != null && activity.currentTimeView != null) {
                            activity.positionTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                       }
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						
						// Paused is the only state that starts the ticker; every other handled
						// state stops it.
						if (activity.positionTimer != null) {
                            activity.positionTimer.start();
                        }
						
						break;
					case Stopped:
						// onStop sets seekBar to null, so it is looked up again here before being
						// reset to zero.
						if (activity.seekBar == null)
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						
						activity.setCurrentTimeText("0:00");
						activity.updatePlayPauseButtons(false);
						
                        if (activity.positionTimer != null && activity.currentTimeView != null) {
                            activity.positionTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                       }
                        
						// Clear the title unless it already shows the default status text
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							// A stopped player shows an empty title, but the default no-track text
							// is left in place when that is what is already shown.
							activity.setTrackTitle("");
						}
						
						break;
					default:
						break;
				}
				
				// After any state change the list is redrawn so its rows can reflect the new
				// playback state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED".equals(action)) {
				// Both branches format the same SEEK_POSITION value (0 when absent) with
				// TimeFormatter, so the elapsed-time text updates even when the seek bar has not
				// been found.
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0);
					activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.NOW_PLAYING_TEXT");
				// A missing or empty text falls back to the no-track string. Non-empty text is
				// blanked when the service reports Stopped and the title does not already show the
				// no-track string, which matches how the Stopped state clears the title.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				}
				else {
					if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
				}
				
				activity.setTrackTitle(nowPlayingText);
			}
	        else if ("com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED".equals(action)) {
	        }
	        else if ("com.mivorio.dev315366.app339857.broadcast.ERROR".equals(action)) {
		        // An error only replaces the title when it carries a message; otherwise the title
		        // stays as it was.
		        String message = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.ERROR_MESSAGE");
		        if (message != null)
		        	activity.setTrackTitle(message);
	        }
		}
	}
}
