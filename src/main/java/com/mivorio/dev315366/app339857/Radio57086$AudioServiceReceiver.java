/*
 * Turns AudioService broadcasts into updates of a Radio57086 screen's title, play and pause
 * buttons, elapsed time and seek bar. It acts only while the service holds this station's
 * playlist, so broadcasts about another station's playback leave the screen untouched. The screen
 * creates and registers it in onStart and unregisters it in onStop, so it reaches the activity's
 * fields only while the screen is started.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio57086$AudioServiceReceiver extends BroadcastReceiver
{

    /**
     * The screen whose views and fields this receiver updates.
     */
    final Radio57086 radio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        // Checked once, before the action is looked at; every branch below depends on it.
        boolean flag = radio.isPlayingThisPlaylist();
        if(flag)
        {
            if("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED".equals(s))
            {
                String state = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name that is no PlaybackState
                // constant, and NullPointerException when the STATE extra is missing.
                switch(PlaybackState.valueOf(state))
                {
                case Preparing:
                    if(radio.audioService != null)
                        radio.setTrackTitle(radio.audioService.getNowPlayingText());
                    // A new track is being prepared, so the pause button shows and the seek bar
                    // and time restart from zero.
                    radio.updatePlayPauseButtons(true);
                    radio.stopBlinking();
                    if(radio.seekBar != null)
                        radio.seekBar.setProgress(0);
                    radio.setElapsedText("0:00");
                    break;

                case Stopped:
                    radio.resetSeekBar();
                    radio.updatePlayPauseButtons(false);
                    radio.stopBlinking();
                    // A stop blanks the title unless it already shows the no_track text, so that
                    // message stays visible.
                    if(radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                        radio.setTrackTitle("");
                    break;

                case Playing:
                    radio.updateNowPlaying();
                    radio.updatePlayPauseButtons(true);
                    radio.stopBlinking();
                    break;

                case Paused:
                    radio.updatePlayPauseButtons(false);
                    radio.startBlinking();
                    break;

                default:
                    break;
                }
                // The list is redrawn after every state change, whatever the new state.
                BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            } else
            if("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED".equals(s))
            {
                // The same position drives both the seek bar's progress and the formatted time;
                // with no seek bar only the time text moves.
                if(radio.seekBar != null)
                {
                    int j = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(j);
                    radio.setElapsedText(TimeFormatter.format(j));
                } else
                {
                    int k = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0);
                    radio.setElapsedText(TimeFormatter.format(k));
                }
            } else
            if("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(s))
            {
                String text = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows no_track instead. A real text is blanked while the
                // service is stopped and the title shows something other than no_track.
                if(text != null && text.length() != 0)
                {
                    if(radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                        text = "";
                } else
                {
                    text = radio.getString(R.string.no_track);
                }
                radio.setTrackTitle(text);
            } else
            if(!"com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED".equals(s)
                    && "com.mivorio.dev315366.app339857.broadcast.ERROR".equals(s))
            {
                String message = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.ERROR_MESSAGE");
                if(message != null)
                    radio.setTrackTitle(message);
            }
        }
    }

    public Radio57086$AudioServiceReceiver(Radio57086 radio1)
    {
        radio = radio1;
    }
}
