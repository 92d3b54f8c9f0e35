package com.mivorio.dev315366.app339857;

final class Radio57102BlinkRunnable implements Runnable {
  final Radio57102 radio;

  Radio57102BlinkRunnable(Radio57102 radio) {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    // Each run flips trackInfoEnabled, so runs alternate VISIBLE (0) and INVISIBLE (4); INVISIBLE
    // keeps the layout space.
    if (this.radio.timeCurrentView != null) {
      if (this.radio.trackInfoEnabled)
        this.radio.timeCurrentView.setVisibility(0);
      else {
        this.radio.timeCurrentView.setVisibility(4);
      }
      this.radio.trackInfoEnabled = (!this.radio.trackInfoEnabled);
    }
  }
}
