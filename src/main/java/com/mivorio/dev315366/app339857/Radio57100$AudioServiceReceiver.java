/*
 * Mirrors the audio service's broadcasts onto the Radio57100 screen, which it gets through its
 * constructor. State, position, now-playing text and error broadcasts update the play/pause
 * buttons, seek bar, elapsed time, blink ticker and track title through the activity's fields and
 * helpers. Every broadcast is dropped unless the activity's playlist is the one the service holds,
 * so playback of another list leaves this screen as it is. The seek bar, ticker and time view
 * fields can be null, so each is checked before use; only the Stopped case looks the seek bar up
 * again. After a state change the list adapter is told to redraw its rows.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

class AudioServiceReceiver extends BroadcastReceiver
{
    final Radio57100 radio;

    public AudioServiceReceiver(Radio57100 enclosingActivity)
    {
        radio = enclosingActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // isPlayingThisPlaylist is false while the service or the playlist is null, so broadcasts
        // that arrive before the service binds are ignored as well, errors included.
        if (!radio.isPlayingThisPlaylist())
            return;
        
        // Only the STATE_CHANGED branch reads this; the other actions carry their data in their
        // own extras.
        String stateName = null;
        if ("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED".equals(action))
        {
            stateName = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.STATE");
            int playerIndex = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 0);
            // valueOf throws IllegalArgumentException for a name no constant matches and
            // NullPointerException when the STATE extra is missing, so each state broadcast must
            // carry a PlaybackState name.
            switch (PlaybackState.valueOf(stateName))
            {
            // Preparing shows the service's now-playing text, switches to the pause button, ends
            // the blink and resets the position to the start.
            case Preparing:
                if (radio.audioService != null)
                    radio.setTrackTitle(radio.audioService.getNowPlayingText());
                // Passing true shows pause and hides play, because isPlayingThisPlaylist already
                // held at the guard above.
                radio.updatePlayPauseButtons(true);

                if (radio.progressIndicator != null && radio.timeCurrentView != null)
                {
                    // Setting the time view visible after stopping the ticker leaves it shown,
                    // whatever point of the blink the ticker stopped at.
                    radio.progressIndicator.stop();
                    radio.timeCurrentView.setVisibility(View.VISIBLE);
                }
                if (radio.seekBar != null)
                    radio.seekBar.setProgress(0);
                radio.setTimeText("0:00");
                break;

            // Paused shows play and starts the blink. In the shown code the ticker stops only in
            // the Preparing, Playing and Stopped cases of this receiver.
            case Paused:
                radio.updatePlayPauseButtons(false);

                if (radio.progressIndicator != null)
                    radio.progressIndicator.start();
                break;

            case Playing:
                // updateNowPlaying refreshes the elapsed time and schedules positionUpdater while
                // the service is playing.
                radio.updateNowPlaying();
                radio.updatePlayPauseButtons(true);

                if (radio.progressIndicator != null && radio.timeCurrentView != null)
                {
                    radio.progressIndicator.stop();
                    radio.timeCurrentView.setVisibility(View.VISIBLE);
                }
                
                break;

            case Stopped:
                {
                    // onStop nulls seekBar, so it is looked up again here before it is reset to 0.
                    if (radio.seekBar == null)
                        radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                    if (radio.seekBar != null)
                        radio.seekBar.setProgress(0);
                    radio.setTimeText("0:00");
                    radio.updatePlayPauseButtons(false);

                    if (radio.progressIndicator != null && radio.timeCurrentView != null)
                    {
                        radio.progressIndicator.stop();
                        radio.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    // The title is cleared unless it currently shows the no_track text, so a
                    // stopped player does not keep the last track's title. A null statusText
                    // leaves the title untouched.
                    if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                        radio.setTrackTitle("");
                }
                break;

            default:
                break;
            }
            
            // The cast needs the list adapter to be a BaseAdapter. Before updateListView has set
            // an adapter the result is null and no refresh happens.
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
        else if ("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED".equals(action))
        {
            // The seek bar takes SEEK_POSITION as its progress unchanged, in the same milliseconds
            // that TimeFormatter formats, so the bar's maximum has to use the same unit. Without a
            // seek bar only the time text changes.
            if (radio.seekBar != null)
            {
                int elapsedMillis = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0);
                radio.seekBar.setProgress(elapsedMillis);
                radio.setTimeText(TimeFormatter.format(elapsedMillis));
            }
            else
            {
                int elapsedMillis = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0);
                radio.setTimeText(TimeFormatter.format(elapsedMillis));
            }
        }
        else if ("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
            String text = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.NOW_PLAYING_TEXT");
            // Missing or empty text becomes no_track. Otherwise, if the service is stopped and the
            // title shows something other than no_track, the new text is replaced by an empty
            // title, as in the Stopped case above.
            if (text == null || text.length() == 0)
                text = radio.getString(R.string.no_track);
            else if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                text = "";
            radio.setTrackTitle(text);
        }
        else if ("com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED".equals(action))
        {
            
        }
        else if ("com.mivorio.dev315366.app339857.broadcast.ERROR".equals(action))
        {
            // An error without ERROR_MESSAGE leaves the title as it is. One with a message shows
            // it in the title area, and statusText stores it.
            String message = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.ERROR_MESSAGE");
            if (message != null)
                radio.setTrackTitle(message);
        }
    }
}
