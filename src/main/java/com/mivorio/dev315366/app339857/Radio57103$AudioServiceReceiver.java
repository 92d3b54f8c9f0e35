/*
 * Updates the radio screen from playback service broadcasts, but only while the service is playing
 * this screen's playlist; other broadcasts are ignored. A state change sets the title, time text,
 * seek bar and play or pause buttons, starts or stops the time blinker, and then redraws the list.
 * A position change updates the time text and seek bar, a now-playing text change sets the title,
 * and an error shows its message as the title. All of this goes through the package-private fields
 * and methods of the Radio57103 passed to the constructor.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio57103$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and fields this receiver changes; the constructor sets it once and
     * it never changes after that.
     */
    final Radio57103 radio;

    public Radio57103$AudioServiceReceiver(Radio57103 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Checked first for every action, so broadcasts about another playlist, or arriving before
        // the service is bound, never touch this screen.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent
                        .getStringExtra("com.mivorio.dev315366.app339857.extra.STATE");
                // The PLAYER_TYPE extra is read here, but its value is not kept.
                intent.getIntExtra(
                        "com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 0);
                // valueOf throws NullPointerException if the STATE extra is missing, and
                // IllegalArgumentException if it is not the name of a PlaybackState constant.
                switch (PlaybackState.valueOf(state)) {
                    case Preparing:
                        // While preparing, the title comes from the service if it is bound, and
                        // the pause button is shown ahead of playback. The blinker is stopped with
                        // the time left visible, and both the seek bar and the time text are reset
                        // to the start.
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService
                                    .getNowPlayingText());
                        }
                        radio.updatePlayButtons(true);
                        if (radio.progressUpdater != null && radio.currentTimeView != null) {
                            radio.progressUpdater.stop();
                            radio.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setCurrentTimeText("0:00");
                        break;

                    case Playing:
                        // updatePlaybackUi restores the title and position from the service. The
                        // blinker is stopped and the time made visible because the Paused branch
                        // below starts it.
                        radio.updatePlaybackUi();
                        radio.updatePlayButtons(true);
                        if (radio.progressUpdater != null && radio.currentTimeView != null) {
                            radio.progressUpdater.stop();
                            radio.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Paused:
                        // Paused is the only state that starts the blinker, so the time flashes
                        // only during a pause; Preparing, Playing and Stopped stop it.
                        radio.updatePlayButtons(false);
                        if (radio.progressUpdater != null) {
                            radio.progressUpdater.start();
                        }
                        break;

                    case Stopped:
                        // The seek bar may not have been looked up yet, or onStop may have cleared
                        // it, so it is found again before being reset to 0.
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar) radio
                                    .findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setCurrentTimeText("0:00");
                        radio.updatePlayButtons(false);
                        if (radio.progressUpdater != null && radio.currentTimeView != null) {
                            radio.progressUpdater.stop();
                            radio.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // On stop, the title is blanked unless it already shows the no-track text.
                        // The NOW_PLAYING_TEXT_CHANGED branch applies the same rule when the
                        // service is stopped.
                        if (radio.statusText != null
                                && !radio.statusText
                                .equals(radio
                                        .getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;

                    default:
                        break;
                }
                // This runs after every known state, including those that reach the default
                // branch, so the list rows are redrawn to match the new state.
                BaseAdapter adapter = (BaseAdapter) radio
                        .getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                // A missing SEEK_POSITION extra counts as 0. The time text is updated in both
                // branches, and only the seek bar update depends on the bar having been found.
                if (radio.seekBar != null) {
                    int seekTime = intent
                            .getIntExtra(
                                    "com.mivorio.dev315366.app339857.extra.SEEK_POSITION",
                                    0);
                    radio.seekBar.setProgress(seekTime);
                    radio.setCurrentTimeText(TimeFormatter.format(seekTime));
                } else {
                    int seekTime = intent
                            .getIntExtra(
                                    "com.mivorio.dev315366.app339857.extra.SEEK_POSITION",
                                    0);
                    radio.setCurrentTimeText(TimeFormatter.format(seekTime));
                }
            } else if ("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String nowPlayingText = intent
                        .getStringExtra("com.mivorio.dev315366.app339857.extra.NOW_PLAYING_TEXT");
                // A null or empty text becomes the no-track string. A non-empty text is blanked
                // while the service is stopped, unless the title already shows no-track, matching
                // the Stopped branch above.
                if (nowPlayingText == null
                        || nowPlayingText.length() == 0) {
                    nowPlayingText = radio
                            .getString(R.string.no_track);
                } else {
                    if (radio.audioService != null
                            && radio.audioService.getState() ==
                            PlaybackState.Stopped) {
                        if (radio.statusText != null
                                && !radio.statusText
                                .equals(radio
                                        .getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }
                radio.setTrackTitle(nowPlayingText);

            } else if (!"com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED"
                    .equals(action)
                    && "com.mivorio.dev315366.app339857.broadcast.ERROR"
                    .equals(action)) {
                // TRACK_CHANGED is in the filter but gets no handling; only ERROR reaches this
                // point. A null message leaves the current title in place.
                String errorMessage = intent
                        .getStringExtra("com.mivorio.dev315366.app339857.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    radio.setTrackTitle(errorMessage);
                }
            }
        }
    }

}
