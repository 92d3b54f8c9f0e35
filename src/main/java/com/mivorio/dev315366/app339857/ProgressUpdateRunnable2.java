/*
 * Shows the service's playback position as elapsed time, and on the seek bar when one exists. It
 * then posts the radio's positionUpdater again one second later while playback continues. Once
 * playback stops, the chain ends until something posts the updater again.
 */
package com.mivorio.dev315366.app339857;

final class ProgressUpdateRunnable2 implements Runnable {

   final Radio57096 radio;


   ProgressUpdateRunnable2(Radio57096 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      if(this.radio.audioService != null) {
         if(this.radio.seekBar != null) {
            int position = this.radio.audioService.getPosition();
            // A position of -1 is displayed as 0:00 instead of being formatted.
            if(position != -1) {
               this.radio.seekBar.setProgress(position);
               Radio57096.showElapsedTime(this.radio, Radio57096.formatTime(position));
            } else {
               this.radio.seekBar.setProgress(position);
               Radio57096.showElapsedTime(this.radio, "0:00");
            }

            // Keep updating once a second while playing.
            if(this.radio.audioService.isPlaying()) {
               this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
            }
         } else {
            // Without a seek bar, only the time text is updated, and the next run is posted on
            // timeCurrentView.
            Radio57096.access$3700();
            int position = this.radio.audioService.getPosition();
            if(position != -1) {
               Radio57096.showElapsedTime(this.radio, Radio57096.formatTime(position));
            } else {
               Radio57096.showElapsedTime(this.radio, "0:00");
            }

            if(this.radio.audioService.isPlaying()) {
               this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000L);
            }
         }
      }

   }
}
