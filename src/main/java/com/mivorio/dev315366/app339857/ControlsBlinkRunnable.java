/*
 * Each run shows the current-time view when trackInfoRequested is true and hides it otherwise,
 * then flips that flag, so successive runs alternate visibility. A null view leaves both
 * untouched.
 */
package com.mivorio.dev315366.app339857;

import android.view.View;

final class ControlsBlinkRunnable implements Runnable
{
  final Radio57087 radio;

  ControlsBlinkRunnable(Radio57087 owner)
  {
    radio = owner;
  }

  public final void run()
  {
    if (radio.timeCurrentView != null)
    {
      if (radio.trackInfoRequested)
      {
        radio.timeCurrentView.setVisibility(View.VISIBLE);
      }
      else
      {
        radio.timeCurrentView.setVisibility(View.INVISIBLE);
      }

      radio.trackInfoRequested = !radio.trackInfoRequested;
    }

  }

}
