/*
 * Turns the audio service's broadcasts into view updates on the radio activity passed to its
 * constructor. Every broadcast is ignored unless the service is playing the activity's own
 * playlist. STATE_CHANGED picks a PlaybackState, sets the play/pause buttons, time text, title and
 * progress ticker, then redraws the list. POSITION_CHANGED shows the seek position,
 * NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows its message as the title. All updates
 * go through the activity's package-level fields and helpers. The activity registers the receiver
 * in onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio57091$AudioServiceReceiver extends BroadcastReceiver {
    final Radio57091 activity;

    public Radio57091$AudioServiceReceiver(Radio57091 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Radio57091 activity = this.activity;
        // isPlayingThisPlaylist is also false while audioService is null, so broadcasts that
        // arrive before the service is connected are dropped.
        if(activity.isPlayingThisPlaylist()) {
            if("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED".equals(action)) {
                String s = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the name of a PlaybackState constant; valueOf throws
                // for null or for any other string.
                switch(PlaybackState.valueOf(s)) {
                    case Preparing: {
                        if(activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }

                        // While preparing, the buttons already show as playing, and the time
                        // resets to 0:00 with the seek bar at 0.
                        activity.updatePlayPauseButtons(true);
                        activity.stopProgressTicker();

                        if(activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setTimeText("0:00");
                        break;
                    }
                    case Stopped: {
                        activity.resetProgress();
                        activity.updatePlayPauseButtons(false);
                        activity.stopProgressTicker();

                        // On stop the title is cleared, unless it is already the no_track
                        // placeholder, so that placeholder stays visible.
                        if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        activity.refreshPlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        activity.stopProgressTicker();
                        break;
                    }
                    case Paused: {
                        activity.updatePlayPauseButtons(false);
                        // Only the Paused state starts the ticker. The other states stop it, and
                        // stopping also makes the time view visible again.
                        activity.startProgressTicker();
                        break;
                    }
                    default:
                        break;
                }

                // The rows are redrawn after every STATE_CHANGED, whatever the new state is.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED".equals(action)) {
                if(activity.seekBar != null) {
                    // The position is shown as time text whether or not the seek bar exists.
                    int seekPos = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPos);
                    activity.setTimeText(TimeFormatter.format(seekPos));
                } else {
                    int seekPos = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(seekPos));
                }
            } else if("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.NOW_PLAYING_TEXT");
                // A non-empty title becomes "" when the service is stopped and the current title
                // is not the placeholder, which matches the Stopped case. An empty or missing
                // title becomes the no_track placeholder.
                if(title != null && title.length() != 0) {
                    if(activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        title = "";
                    }
                } else {
                    title = activity.getString(R.string.no_track);
                }

                activity.setTrackTitle(title);
            } else if(!"com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev315366.app339857.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches this branch, so TRACK_CHANGED, although registered, changes
                // nothing. A missing message leaves the title as it was.
                String message = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.ERROR_MESSAGE");
                if(message != null) activity.setTrackTitle(message);
            }
        }
    }
}
