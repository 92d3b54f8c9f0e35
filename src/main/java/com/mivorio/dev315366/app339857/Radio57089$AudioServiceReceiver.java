/*
 * Receives the audio service's broadcasts and applies them to the Radio57089 activity's controls,
 * reaching directly into its package fields and helpers. Every broadcast is ignored unless the
 * activity's playlist is the one the service holds. State changes set the play and pause buttons,
 * the elapsed-time blinker, the seek bar and the title, and then redraw the list. Position,
 * now-playing text and error broadcasts update only the time or the title.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio57089$AudioServiceReceiver extends BroadcastReceiver {
    
    /**
     * Set once at construction; the activity creates and registers this receiver in onStart and
     * unregisters it in onStop.
     */
    final Radio57089 activity;
    
    public Radio57089$AudioServiceReceiver(Radio57089 aActivity) {
        activity = aActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        // Broadcasts about another playlist are dropped so they cannot overwrite this screen's
        // controls.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED".equals(action)) {
                String aState = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the exact name of a PlaybackState constant;
                // Enum.valueOf throws on a null or unknown name.
                PlaybackState state = PlaybackState.valueOf(aState);
                switch (state) {
                    // Playing: refreshPlaybackUi brings in the title, time and position updater,
                    // and after the blink ticker stops the time view is forced visible.
                    case Playing:
                        activity.refreshPlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        if (activity.seekTimer != null && activity.timeCurrentView != null) {
                            activity.seekTimer.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Paused: the play button returns and the ticker starts blinking the elapsed
                    // time.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.seekTimer != null) {
                            activity.seekTimer.start();
                        }
                        break;
                    case Stopped:
                        // onStop nulls seekBar, so it is looked up again here before it is reset
                        // to 0.
                        if (activity.seekBar == null){
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeCurrent("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.seekTimer != null && activity.timeCurrentView != null) {
                            activity.seekTimer.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when it shows something other than the
                        // no-track string, so that message stays up after a stop.
                        if (activity.statusText != null &&
                                !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    // Preparing: shows the service's now-playing text and the pause button at
                    // once, with the time and seek bar reset to the start.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.seekTimer != null && activity.timeCurrentView != null) {
                            activity.seekTimer.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeCurrent("0:00");
                        break;
                    default:
                        break;
                }
                // The list redraws after any state change so its rows can reflect the new state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED".equals(action)) {
                // A missing extra reads as 0. The position is shown as formatted time, and also on
                // the seek bar when one exists.
                int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0);
                if (activity.seekBar != null) {
                    activity.seekBar.setProgress(seekPosition);
                    activity.setTimeCurrent(TimeFormatter.format(seekPosition));
                } else {
                    activity.setTimeCurrent(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.NOW_PLAYING_TEXT");
                // Null or empty text falls back to the no-track string.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else {
                    // A real title arriving while the service is stopped is blanked when the shown
                    // title is not the no-track string, matching the Stopped branch.
                    if (activity.audioService != null &&
                            (activity.audioService.getState() == PlaybackState.Stopped)) {
                        if (activity.statusText != null &&
                                !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            text = "";
                        }   
                    }
                }
                activity.setTrackTitle(text);
            } else if ("com.mivorio.dev315366.app339857.broadcast.ERROR".equals(action)) {
                // Only a non-null message replaces the title.
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }

}
