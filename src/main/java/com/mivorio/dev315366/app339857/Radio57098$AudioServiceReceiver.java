/*
 * Mirrors the audio service's broadcasts onto the owning activity's playback controls, and does so
 * only while the service holds the activity's own playlist. The broadcast action selects a branch.
 * A state change resets or restores the seek bar, elapsed time, play/pause buttons and pause
 * ticker, then redraws the list. A position update moves the seek bar and the time label.
 * Now-playing text and error messages go to the track title. The receiver reads and writes the
 * activity's package-visible fields directly, so it must be built with the activity it updates.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio57098$AudioServiceReceiver extends BroadcastReceiver {
	final Radio57098 activity;

    /**
     * The activity creates one receiver in onStart and drops it in onStop, so each registration
     * gets a fresh instance tied to the current activity.
     */
    public Radio57098$AudioServiceReceiver (Radio57098 activity) {
    	super();
    	this.activity = activity;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts are dropped while the service has no playlist or plays a different one, so
		// another screen's playback never overwrites this screen's controls.
		if (!activity.isPlayingPlaylist()) {return;}
		
		if ("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED".equals(action)) {
			String stateStr = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.STATE");
			@SuppressWarnings("unused") int type = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 0);
			// The STATE extra must be the exact name of a PlaybackState constant; valueOf throws
			// for any other string, including a missing extra.
			PlaybackState state = PlaybackState.valueOf(stateStr);
			switch (state) {
			case Stopped:
				// The seek bar is looked up again because onStop clears the field; the layout may
				// still lack it, which is why the next step checks for null again.
				if (activity.seekBar == null) {
					activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
				}
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				activity.setElapsedText("0:00");
				activity.updatePlayButtons(false);
				// Stops the ticker that the Paused branch starts, and puts the elapsed-time label
				// back to visible.
				if (activity.controlsFader != null && activity.currentTimeView != null) {
					activity.controlsFader.stop();
					activity.currentTimeView.setVisibility(View.VISIBLE);
				}
				// The title is blanked unless it already shows the no-track placeholder, so that
				// placeholder survives a stop.
				if (activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
					activity.setTrackTitle("");
				}
				break;
				
				case Playing:
					// updatePlaybackUi also posts the one-second progress updater when the service
					// reports that it is playing.
					activity.updatePlaybackUi();
					activity.updatePlayButtons(true);
					if (activity.controlsFader != null && activity.currentTimeView != null) {
						activity.controlsFader.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
					
				case Preparing:
					// Before the service is bound the title is left as it is; the seek bar and
					// time are still reset to zero.
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayButtons(true);
					if (activity.controlsFader != null && activity.currentTimeView != null) {
						activity.controlsFader.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setElapsedText("0:00");
					break;
					
				// A pause keeps the last seek position and time; it only swaps the buttons and
				// starts the ticker.
				case Paused:
					activity.updatePlayButtons(false);
					if (activity.controlsFader != null) {
						activity.controlsFader.start();
						}
					break;
			}
			// Every state change redraws the list so rows can reflect the new state; the adapter
			// must be a BaseAdapter for this cast.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			
		} else if ("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED".equals(action)) {
			// A missing SEEK_POSITION extra reads as 0. Without a seek bar only the elapsed text
			// moves.
			if (activity.seekBar == null) {
				int pos = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0);
				activity.setElapsedText(TimeFormatter.format(pos));
			} else {
				activity.seekBar.setProgress(intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0));
				activity.setElapsedText(TimeFormatter.format(intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0))); 
			}

		} else if ("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String text = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.NOW_PLAYING_TEXT");
			// Empty or missing text becomes the no-track placeholder. Non-empty text is blanked
			// when the service is stopped and the title is not already the placeholder, matching
			// what the Stopped branch does.
			if (text == null || text.length() == 0) {
				text = activity.getString(R.string.no_track);
			} else {
				if (activity.audioService != null
						&& activity.audioService.getState() == PlaybackState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
					text = "";
				}
			}
			activity.setTrackTitle(text);
			
		} else if ("com.mivorio.dev315366.app339857.broadcast.ERROR".equals(action)) {
			String msg = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.ERROR_MESSAGE");
			// An error broadcast without a message leaves the title unchanged.
			if (msg != null) {
				activity.setTrackTitle(msg);
			}
		}
	}
}
