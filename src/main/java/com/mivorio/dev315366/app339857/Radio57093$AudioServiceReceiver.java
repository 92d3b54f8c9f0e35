/*
 * Turns the audio service's playback broadcasts into updates of the Radio57093 activity's title,
 * time label, seek bar, play and pause buttons and list rows. Each broadcast is ignored unless the
 * activity's playlist is the one the service holds. STATE_CHANGED maps the state extra to a
 * PlaybackState and resets or refreshes the controls for that state, then redraws the list.
 * POSITION_CHANGED moves the seek bar and time label, and NOW_PLAYING_TEXT_CHANGED and ERROR set
 * the title. The receiver reads and writes the activity's package-visible fields directly, so it
 * needs a non-null activity from its constructor.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio57093$AudioServiceReceiver extends BroadcastReceiver
{
  /**
   * The activity is stored once and dereferenced on every broadcast, so a null activity would fail
   * at the first onReceive.
   */
  public Radio57093$AudioServiceReceiver
  (
    final Radio57093 radio
  )
  {
    super();

    activity = radio;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    String stateName;

    // Only worry about service messages if we're actually playing
    // this playlist.

    if (activity.isPlayingThisPlaylist())
    {
      if ("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED".equals(action))
      {
        stateName = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.STATE");
        int playerType = intent.getIntExtra
        (
          "com.mivorio.dev315366.app339857.extra.PLAYER_TYPE",
          0
        );
        // A missing state extra leaves stateName null, and Enum.valueOf then throws
        // NullPointerException; a name that is not a PlaybackState constant throws
        // IllegalArgumentException.
        PlaybackState playbackState = PlaybackState.valueOf(stateName);

        String timeValue;
        // The reset text used by the Preparing and Stopped cases.
        timeValue = "0:00";

        switch (playbackState)
        {
          case Preparing:
            // The title comes from the service's own now-playing text, and only while the activity
            // holds a service reference.
            if (activity.audioService != null)
            {
              activity.setTrackTitle(activity.audioService.getNowPlayingText());
            }

            activity.updatePlayPauseButtons(true);

            // Paused starts the ticker and every other handled state stops it; the time label is
            // also forced visible here, and both fields must be non-null because both are touched.
            if ((activity.playbackTimer != null) && (activity.currentTimeView != null))
            {
              activity.playbackTimer.stop();
              activity.currentTimeView.setVisibility(View.VISIBLE);
            }

            if (activity.seekBar != null)
            {
              // A track that is preparing starts at position 0, so the seek bar and the time label
              // both go back to the start.
              activity.seekBar.setProgress(0);
            }

            activity.setCurrentTime(timeValue);
            break;

          case Playing:
            // updateNowPlaying reads title, position and play state from the service itself rather
            // than from the broadcast extras.
            activity.updateNowPlaying();
            activity.updatePlayPauseButtons(true);

            if ((activity.playbackTimer != null) && (activity.currentTimeView != null))
            {
              activity.playbackTimer.stop();
              activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            break;

          case Paused:
            activity.updatePlayPauseButtons(false);

            if (activity.playbackTimer != null)
            {
              // Only the Paused case starts the ticker.
              activity.playbackTimer.start();
            }
            break;

          case Stopped:
            // onStop clears the cached seek bar, so it is looked up again here and the reset to
            // zero still reaches the view after a restart.
            if (activity.seekBar == null)
            {
              activity.seekBar = (SeekBar)activity.findViewById
                (R.id.seekbar);
            }

            if (activity.seekBar != null)
            {
              activity.seekBar.setProgress(0);
            }

            activity.setCurrentTime(timeValue);

            activity.updatePlayPauseButtons(false);

            if ((activity.playbackTimer != null) && (activity.currentTimeView != null))
            {
              activity.playbackTimer.stop();
              activity.currentTimeView.setVisibility(View.VISIBLE);
            }

            // The title is blanked unless it already shows the no_track text, which is left in
            // place.
            if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track))))
            {
              activity.setTrackTitle("");
            }
            break;

          default:
            break;
        }

        // The rows are redrawn after every STATE_CHANGED broadcast, including states that fall to
        // the default case; the cast assumes the list adapter is a BaseAdapter.
        BaseAdapter adapt = (BaseAdapter)activity.getListAdapter();

        if (adapt != null)
        {
          adapt.notifyDataSetChanged();
        }
      }
      else if ("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED".equals(action))
      {
        // Both branches set the time label from the seek position; only the seek bar step depends
        // on the view being known. A missing extra is read as position 0.
        if (activity.seekBar != null)
        {
          int seekPosition;
          seekPosition = intent.getIntExtra
            ("com.mivorio.dev315366.app339857.extra.SEEK_POSITION",
             0);

          activity.seekBar.setProgress(seekPosition);

          String timeValue;
          timeValue = TimeFormatter.format(seekPosition);
          activity.setCurrentTime(timeValue);
        }
        else
        {
          int seekPosition;
          seekPosition = intent.getIntExtra
          (
            "com.mivorio.dev315366.app339857.extra.SEEK_POSITION",
            0
          );

          String timeValue;
          timeValue = TimeFormatter.format(seekPosition);
          activity.setCurrentTime(timeValue);
        }
      }
      else if ("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String nowPlaying = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.NOW_PLAYING_TEXT");

        String newTrackTitle = null;

        // A null or empty text falls back to the no_track string.
        if ((nowPlaying == null) || (nowPlaying.length() == 0))
        {
          newTrackTitle = activity.getString(R.string.no_track);
        }
        else
        {
          newTrackTitle = nowPlaying;

          // While the service is stopped, a real title is replaced by "" unless the title already
          // shows no_track, in which case the new text is kept; this matches the Stopped case
          // above.
          if ((activity.audioService != null) &&
              (activity.audioService.getState() == PlaybackState.Stopped))
          {
            if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track))))
            {
              newTrackTitle = "";
            }
          }
        }

        activity.setTrackTitle(newTrackTitle);
      }
      else if ("com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED".equals(action))
      {
      }
      else if ("com.mivorio.dev315366.app339857.broadcast.ERROR".equals(action))
      {
        String errorMsg;
        errorMsg = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.ERROR_MESSAGE");

        // A broadcast with no message leaves the current title as it is.
        if (errorMsg != null)
        {
          activity.setTrackTitle(errorMsg);
        }
      }
    }
  }

  /**
   * Set once by the constructor.
   */
  final Radio57093 activity;
}
