/*
 * Turns playback broadcasts from the audio service into updates of the radio activity's title,
 * time text, seek bar, play/pause buttons and list rows. onReceive ignores every broadcast unless
 * the service's playlist is the activity's own, then branches on the action. State changes set
 * buttons, time blinking and the seek bar. Position changes move the seek bar and time text.
 * Now-playing text and error messages become the track title. It reads and writes package-visible
 * fields of the activity (audioService, seekBar, statusText) directly, so those must stay
 * reachable from this class.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio57105$AudioServiceReceiver extends BroadcastReceiver {
    final Radio57105 radio;

    public Radio57105$AudioServiceReceiver(Radio57105 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about another playlist are dropped entirely, so playback started elsewhere
        // never changes this screen.
        if (this.radio.isPlayingThisPlaylist()) {
            String stateName;
            if ("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED".equals(action)) {
                stateName = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws IllegalArgumentException when the STATE extra is not a
                // PlaybackState constant name, and NullPointerException when the extra is missing.
                switch (PlaybackState.valueOf(stateName)) {
                    case Preparing: {
                        if (this.radio.audioService != null) {
                            this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
                        }
                        this.radio.updatePlayPauseButtons(true);
                        this.radio.stopTimeBlink();
                        if (this.radio.seekBar != null) {
                            this.radio.seekBar.setProgress(0);
                        }
                        this.radio.setCurrentTimeText("0:00");
                        break;
                    }
                    case Stopped: {
                        this.radio.resetProgress();
                        this.radio.updatePlayPauseButtons(false);
                        this.radio.stopTimeBlink();
                        // On stop the title is cleared only when it is not already the no_track
                        // text, so that placeholder stays visible.
                        if (this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                            this.radio.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        this.radio.updateNowPlayingUi();
                        this.radio.updatePlayPauseButtons(true);
                        this.radio.stopTimeBlink();
                        break;
                    }
                    case Paused: {
                        this.radio.updatePlayPauseButtons(false);
                        this.radio.startTimeBlink();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // After any state change the adapter rebinds its rows, which lets them reflect the
                // new state.
                BaseAdapter listAdapter = (BaseAdapter) this.radio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra defaults to 0; without a seek bar only the time text moves.
                if (this.radio.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0);
                    this.radio.seekBar.setProgress(seekPosition);
                    this.radio.setCurrentTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0);
                    this.radio.setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                stateName = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes no_track. A real text is blanked instead when
                // the service is stopped and the current title is something other than no_track.
                if (stateName != null && stateName.length() != 0) {
                    if (this.radio.audioService != null && this.radio.audioService.getState() == PlaybackState.Stopped
                            && this.radio.statusText != null
                            && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                        stateName = "";
                    }
                } else {
                    stateName = this.radio.getString(R.string.no_track);
                }
                this.radio.setTrackTitle(stateName);
            } else if (!"com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev315366.app339857.broadcast.ERROR".equals(action)) {
                // TRACK_CHANGED and unknown actions do nothing; only ERROR gets here, and a null
                // message leaves the title as it is.
                stateName = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.ERROR_MESSAGE");
                if (stateName != null) {
                    this.radio.setTrackTitle(stateName);
                }
            }
        }
    }
}
