/*
 * Turns playback broadcasts from the audio service into updates of the Radio57096 screen: the
 * title text, the play and pause buttons, the blinking elapsed-time display, the seek bar and the
 * list rows. The activity registers it in onStart for five actions and unregisters it in onStop,
 * so it runs only while the activity is started. Every update is skipped unless the activity's
 * playlist matches the one the service holds, so playback of another playlist never changes this
 * screen. It owns no state of its own and writes through the activity's static helpers and
 * package-visible fields.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio57096$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and service reference this receiver updates; it is fixed at
     * construction.
     */
    final Radio57096 activity;

    public Radio57096$AudioServiceReceiver(Radio57096 radio) {
        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (this.activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED".equals(action)) {
                // The STATE extra must be the exact name of a PlaybackState constant. A missing
                // extra makes valueOf throw NullPointerException and an unknown name throws
                // IllegalArgumentException; neither is caught here.
                String state = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 0);
                switch (PlaybackState.valueOf(state)) {
                    // Preparing: show the service's now-playing text, show the pause button, stop
                    // the time blink, and reset both the seek bar and the clock to 0:00 for the
                    // track being prepared.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            Radio57096.showTrackTitle(this.activity, this.activity.audioService.getNowPlayingText());
                        }
                        Radio57096.showPlayOrPause(this.activity, true);
                        Radio57096.stopTimeBlink(this.activity);
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        Radio57096.showElapsedTime(this.activity, "0:00");
                        break;
                    // Stopped: resetProgress also looks the seek bar up again if onStop has
                    // cleared it.
                    case Stopped:
                        Radio57096.resetProgress(this.activity);
                        Radio57096.showPlayOrPause(this.activity, false);
                        Radio57096.stopTimeBlink(this.activity);
                        // A stopped player clears any title except the no_track placeholder, which
                        // stays on screen. statusText holds the last title set through
                        // setTrackTitle.
                        if (this.activity.statusText != null
                                && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            Radio57096.showTrackTitle(this.activity, "");
                        }
                        break;
                    // Playing: updateNowPlaying refreshes the clock and buttons and may schedule
                    // positionUpdater one second ahead. showPlayOrPause(true) then shows the pause
                    // button.
                    case Playing:
                        Radio57096.access$3000();
                        Radio57096.access$3700();
                        this.activity.updateNowPlaying();
                        Radio57096.showPlayOrPause(this.activity, true);
                        Radio57096.stopTimeBlink(this.activity);
                        break;
                    // Paused: the play button returns and the elapsed time starts blinking until a
                    // later Preparing, Playing or Stopped event calls stopTimeBlink.
                    case Paused:
                        Radio57096.showPlayOrPause(this.activity, false);
                        Radio57096.startTimeBlink(this.activity);
                        break;
                    default:
                        break;
                }
                // Whatever the new state, the adapter is told its data changed so that it rebuilds
                // its rows against that state.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED".equals(action)) {
                // onStop nulls the seek bar field and only resetProgress finds it again, so when
                // the bar is missing only the clock text moves.
                if (this.activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    Radio57096.showElapsedTime(this.activity, Radio57096.formatTime(position));
                } else {
                    Radio57096.access$3700();
                    int position = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0);
                    Radio57096.showElapsedTime(this.activity, Radio57096.formatTime(position));
                }
            } else if ("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio57096.access$4000();
                String nowPlaying = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.NOW_PLAYING_TEXT");
                // A non-empty text is shown unless the service is Stopped while a real title is on
                // screen; in that case the title is blanked. A null or empty text shows no_track.
                // Example: the service is Stopped, statusText is "Song" and the text is "Next", so
                // the result is "".
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    if (this.activity.audioService != null
                            && this.activity.audioService.getState() == PlaybackState.Stopped
                            && this.activity.statusText != null
                            && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                } else {
                    nowPlaying = this.activity.getString(R.string.no_track);
                }
                Radio57096.showTrackTitle(this.activity, nowPlaying);
            } else if (!"com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev315366.app339857.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Radio57096.showTrackTitle(this.activity, errorMessage);
                }
            }
        }
    }
}
