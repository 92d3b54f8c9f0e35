/*
 * Receives the audio service's broadcasts and reflects them in a Radio57094 activity. State
 * changes drive the play/pause buttons, the progress ticker, the seek bar and the title. Position
 * updates move the seek bar and the time text, and now-playing and error text go to the title.
 * Every action is ignored unless the service currently holds the activity's playlist.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio57094$AudioServiceReceiver extends BroadcastReceiver {

	final Radio57094 radio;

	public Radio57094$AudioServiceReceiver(Radio57094 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Checked first, so broadcasts that arrive while the service holds some other playlist
		// change nothing here.
		if (radio.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws NullPointerException when the STATE extra is missing, and
				// IllegalArgumentException when it names no PlaybackState constant.
				PlaybackState state = PlaybackState.valueOf(stateString);
				switch(state) {
				// Playing stops the ticker, which also makes the time view visible again; Paused
				// starts it.
				case Playing:
					radio.updateNowPlaying();
					radio.updatePlayPauseButtons(true);
					radio.stopProgressTicker();
					break;
				case Paused:
					radio.updatePlayPauseButtons(false);
					radio.startProgressTicker();
					break;
				// Preparing resets the seek bar and the time to 0:00 before the new track has a
				// position.
				case Preparing:
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					radio.updatePlayPauseButtons(true);
					radio.stopProgressTicker();
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setCurrentTime("0:00");
					break;
				case Stopped:
					radio.resetSeekBar();
					radio.updatePlayPauseButtons(false);
					radio.stopProgressTicker();
					// The title is cleared only when it shows something other than the no_track
					// text, so that placeholder survives a stop.
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						radio.setTrackTitle("");
					}					
					break;
				default:
					break;
				}
				// Rows are redrawn after any state change so the list can show the new state.
				BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED".equals(action)) {
				// The seek bar is optional; the time text is updated either way.
				if (radio.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPosition);
					radio.setCurrentTime(TimeFormatter.format(seekPosition));
				}
				else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0);
					radio.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.NOW_PLAYING_TEXT");
				// Null or empty text becomes the no_track string. Otherwise, if the service is
				// Stopped and the current title is not no_track, the new text is replaced by an
				// empty title.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = radio.getString(R.string.no_track);
				}
				else if (radio.audioService != null) {
					PlaybackState currentState = radio.audioService.getState();
					if (currentState == PlaybackState.Stopped) {
						if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
				}
				radio.setTrackTitle(nowPlayingText);
			}
			else if ("com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev315366.app339857.broadcast.ERROR".equals(action)) {
				// A missing ERROR_MESSAGE extra leaves the title unchanged.
				String errorText = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.ERROR_MESSAGE");
				if (errorText != null) {
					radio.setTrackTitle(errorText);
				}
			}
		}
	}
}
