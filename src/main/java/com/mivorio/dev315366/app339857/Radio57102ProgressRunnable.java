/*
 * Shows the elapsed time from the service position and, while playing, reposts itself one second
 * later, on the seek bar or, without one, on timeCurrentView. Returns at once if no audio service
 * is set.
 */
package com.mivorio.dev315366.app339857;

final class Radio57102ProgressRunnable implements Runnable {
  final Radio57102 radio;

  Radio57102ProgressRunnable(Radio57102 radio) { this.radio = radio; }

  @Override
  public final void run() {
    if (this.radio.audioService == null) {
      return;
    }
    int progress;
    if (this.radio.seekBar != null) {
      progress = this.radio.audioService.getPosition();

      // A position of -1 shows 0:00 instead of a formatted time.
      if (progress != -1) {
        this.radio.seekBar.setProgress(progress);
        Radio57102.showElapsedTime(this.radio, Radio57102.formatTime(progress));
      }
      else {
        this.radio.seekBar.setProgress(progress);
        Radio57102.showElapsedTime(this.radio, "0:00");
      }

      // Once the service stops playing the one-second loop ends and the runnable is not reposted.
      if (this.radio.audioService.isPlaying())
        this.radio.seekBar.postDelayed(this.radio.progressRunnable, 1000L);
    }
    else {
      Radio57102.access$3700();

      progress = this.radio.audioService.getPosition();

      if (progress != -1) {
        Radio57102.showElapsedTime(this.radio, Radio57102.formatTime(progress));
      }
      else {
        Radio57102.showElapsedTime(this.radio, "0:00");
      }

      if (this.radio.audioService.isPlaying()) {
        this.radio.timeCurrentView.postDelayed(this.radio.progressRunnable, 1000L);
      }
    }
  }
}
