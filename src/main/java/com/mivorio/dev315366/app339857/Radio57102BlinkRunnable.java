package com.mivorio.dev315366.app339857;

import android.view.View;

final class Radio57102BlinkRunnable implements Runnable {
  final Radio57102 radio;

  Radio57102BlinkRunnable(Radio57102 radio) {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    // Each run flips trackInfoEnabled, so runs alternate VISIBLE and INVISIBLE; INVISIBLE
    // keeps the layout space.
    if (this.radio.timeCurrentView != null) {
      if (this.radio.trackInfoEnabled)
        this.radio.timeCurrentView.setVisibility(View.VISIBLE);
      else {
        this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
      }
      this.radio.trackInfoEnabled = (!this.radio.trackInfoEnabled);
    }
  }
}
