/*
 * Turns the audio service's broadcasts into updates of one Radio57097 screen: play and pause
 * buttons, seek bar, elapsed-time text, track title and list rows. Nothing happens unless the
 * service is playing the screen's own playlist, as isPlayingThisPlaylist reports. The intent
 * action picks the branch. STATE_CHANGED parses an extra into a PlaybackState and ends by
 * redrawing the list, so row indicators follow the new state. The receiver works only by reading
 * and writing the activity's package-private fields, which is why the activity creates it with
 * itself and registers it in onStart.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio57097$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The owning screen; the view fields reached through it can be null until the screen has
	 * looked those views up.
	 */
	final Radio57097 radio;

	public Radio57097$AudioServiceReceiver(Radio57097 r) {
		super();
        radio = r;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Without this check, broadcasts about some other playlist would overwrite this screen's
		// title, time and buttons.
		if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED".equals(action)) {
                String stateText = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.STATE");
                int stateType = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 0);
                // valueOf throws for a missing or unknown name, so the STATE extra must be exactly
                // one of the PlaybackState constant names.
                PlaybackState state = PlaybackState.valueOf(stateText);
                // States with no case here skip straight to the adapter refresh below.
                switch (state) {
                    case Preparing:
                        if (radio.audioService != null) {
                            // The service's current now-playing text is shown at once, so the
                            // title changes while the new track is still loading.
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        // true shows pause only if isPlayingThisPlaylist holds, and the outer
                        // check has already ensured that.
                        radio.updatePlayButtons(true);
                        if (radio.progressTicker != null && radio.timeCurrentView != null) {
                            // Every state except Paused stops the ticker and then forces the time
                            // view visible, so whatever visibility the ticker left on it is
                            // undone.
                            radio.progressTicker.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (radio.seekBar != null) {
                            // A track being prepared starts at position 0, so both the bar and the
                            // text are reset before any position broadcast comes in.
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    case Playing:
                        // updateNowPlaying also posts positionUpdater one second ahead when the
                        // service reports it is playing.
                        radio.updateNowPlaying();
                        radio.updatePlayButtons(true);
                        if (radio.progressTicker != null && radio.timeCurrentView != null) {
                            radio.progressTicker.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        radio.updatePlayButtons(false);
                        if (radio.progressTicker != null) {
                            radio.progressTicker.start();
                        }
                        break;
                    case Stopped:
                        if (radio.seekBar == null) {
                            // seekBar is set to null in the activity's onStop, so it is looked up
                            // again here before it is reset.
                            radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        radio.updatePlayButtons(false);
                        if (radio.progressTicker != null && radio.timeCurrentView != null) {
                            radio.progressTicker.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when it is not already the no-track
                        // placeholder, so that placeholder stays after a stop; a null statusText
                        // is left alone.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                }
                // getListAdapter is null until refreshListAdapter has installed a PlaylistAdapter,
                // for example while an expandable playlist is still loading.
                BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED".equals(action)) {
                // One SEEK_POSITION value drives both the bar's progress and the formatted time,
                // so both read it in the same unit; a missing extra counts as 0.
                if (radio.seekBar != null) {
                    int progress = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(progress);
                    radio.setTimeText(TimeFormatter.format(progress));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no-track placeholder. A real text that
                // arrives while the service is stopped is replaced by an empty string, unless the
                // title currently shows the placeholder or was never set, in which case the text
                // is shown.
                if (text == null || text.length() == 0) {
                    text = radio.getString(R.string.no_track);
                } else if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped) {
                    if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        text = "";
                    }
                }
                radio.setTrackTitle(text);
            } else if ("com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev315366.app339857.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current title as it is.
                if (errorMessage != null) {
                    radio.setTrackTitle(errorMessage);
                }
            }
        }
	}
}
