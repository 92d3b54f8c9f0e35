/*
 * Turns playback broadcasts from the audio service into updates on the Radio57101 screen: the play
 * and pause buttons, elapsed-time text, seek bar, blinking time text and track title. Every
 * broadcast is ignored unless the activity's playlist is the one the service is playing. Each
 * state change ends by refreshing the list adapter so the rows redraw. Position, now-playing text
 * and error broadcasts only touch the controls.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio57101$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Activity whose views and fields are updated; it is set once by the constructor, which the
     * activity calls when it registers this receiver in onStart.
     */
    final Radio57101 activity;

    public Radio57101$AudioServiceReceiver(Radio57101 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        BaseAdapter adapter;
		// A broadcast about another playlist must not change this screen, so isPlayingThisPlaylist
		// gates every action below.
		if (this.activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED".equals(action)) {
                final String playbackState = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws IllegalArgumentException if the extra names no
                // PlaybackState, and NullPointerException if the STATE extra is missing.
                switch(PlaybackState.valueOf(playbackState)) {
                // Preparing shows the service's now-playing text and the pause button, stops the
                // blink and resets the seek bar and time to 0:00 before any position arrives.
                case Preparing: {
                    if (this.activity.audioService != null) {
                        Radio57101.showTrackTitle(this.activity, this.activity.audioService.getNowPlayingText());
                    }
					Radio57101.showPlayOrPause(this.activity, true);
					Radio57101.stopTimeBlink(this.activity);
                    if (this.activity.seekBar != null) {
                        this.activity.seekBar.setProgress(0);
                    }
                    Radio57101.showElapsedTime(this.activity, "0:00");
                    break;
                }
                case Stopped: {
                    Radio57101.resetProgress(this.activity);
                    Radio57101.showPlayOrPause(this.activity, false);
					Radio57101.stopTimeBlink(this.activity);
                    // The title is cleared only when it is not already the no-track string, so
                    // that message stays visible after a stop.
                    if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        Radio57101.showTrackTitle(this.activity, "");
                    }
                    break;
                }
                case Playing: {
                    // The return values of both helpers are discarded; updateNowPlaying refreshes
                    // title, time and buttons, and may schedule positionUpdater one second later.
                    Radio57101.access$3000();
                    Radio57101.access$3700();
                    this.activity.updateNowPlaying();
					Radio57101.showPlayOrPause(this.activity, true);
					Radio57101.stopTimeBlink(this.activity);
                    break;
                }
                case Paused: {
                    Radio57101.showPlayOrPause(this.activity, false);
                    // Paused starts progressTimer, whose task blinks the time text; the Preparing,
                    // Stopped and Playing branches stop it and make the text visible again.
                    Radio57101.startTimeBlink(this.activity);
                    break;
                }
                default:
                    break;
                }
				// Runs after every state change so the list rows can redraw for the new state; the
				// adapter is cast to BaseAdapter.
				adapter = (BaseAdapter)this.activity.getListAdapter();
				if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
			} else if ("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED".equals(action)) {
                // With no seek bar bound, only the time text changes; in both branches a missing
                // position extra counts as 0.
                if (this.activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
					Radio57101.showElapsedTime(this.activity, Radio57101.formatTime(position));
                } else {
                    Radio57101.access$3700();
					int position = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0);
					Radio57101.showElapsedTime(this.activity, Radio57101.formatTime(position));
                }
            } else if ("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio57101.access$4000();
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no-track string. A non-empty text is blanked
                // while the service is Stopped and the title is not already no-track, which
                // matches the Stopped branch above.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = this.activity.getString(R.string.no_track);
                } else if (this.activity.audioService != null
                        && this.activity.audioService.getState() == PlaybackState.Stopped
                        && this.activity.statusText != null
                        && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
				Radio57101.showTrackTitle(this.activity, nowPlayingText);
            } else if ("com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to update when the track changes
            } else if ("com.mivorio.dev315366.app339857.broadcast.ERROR".equals(action)) {
                // A null error message leaves the current title untouched.
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
					Radio57101.showTrackTitle(this.activity, errorMessage);
				}
			}
		}
    }
}
