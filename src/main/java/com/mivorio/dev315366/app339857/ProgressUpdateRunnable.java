/*
 * Refreshes the shown playback position while the service is playing. It sets the elapsed-time
 * text, moves the seek bar when one exists, and reposts radio.positionUpdater one second later
 * through a view's queue. Nothing runs when the service is null.
 */
package com.mivorio.dev315366.app339857;

final class ProgressUpdateRunnable implements Runnable
{
  final Radio57087 radio;

  ProgressUpdateRunnable(Radio57087 radio)
  {
    this.radio = radio;
  }

  public final void run()
  {
    if (radio.audioService != null)
    {
      // Update UI components
      if (radio.seekBar != null)
      {
        int pos = radio.audioService.getPosition();

        // A position of -1 means none is known, and the label then falls back to 0:00.
        if (pos != -1)
        {
          radio.seekBar.setProgress(pos);
          Radio57087.showElapsedTime(radio, Radio57087.formatTime(pos));
        }
        else
        {
          radio.seekBar.setProgress(pos);
          Radio57087.showElapsedTime(radio, "0:00");
        }

        // Reposting only while playing ends the one-second loop once playback pauses or stops.
        if (radio.audioService.isPlaying())
        {
          radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
        }
      }
      else
      {
        Radio57087.access$3700();

        int pos = radio.audioService.getPosition();

        if (pos != -1)
        {
          Radio57087.showElapsedTime(radio, Radio57087.formatTime(pos));
        }
        else
        {
          Radio57087.showElapsedTime(radio, "0:00");
        }

        if (radio.audioService.isPlaying())
        {
          radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
        }

      }
    }
  }
}
