/*
 * Polls the service position and reposts itself only while playing, so the loop ends by itself
 * once playback stops.
 */
package com.mivorio.dev315366.app339857;

import android.view.View;

final class Radio57095PositionRunnable implements Runnable {

   final Radio57095 radio;


   Radio57095PositionRunnable(Radio57095 radio) {
      this.radio = radio;
   }

   // Shows the position on the seek bar (if any) and as time, once a second while playing.
   @Override
   public final void run() {
      if(this.radio.audioService != null) {
         int position = this.radio.audioService.getPosition();
         if(this.radio.seekBar != null) {
            this.radio.seekBar.setProgress(position);
         }
         // A position of -1 shows as 0:00.
         Radio57095.showElapsedTime(this.radio, position != -1 ? TimeFormatter.format(position) : "0:00");
         // Posts on the seek bar when present, else on the time view; with neither, the loop
         // stops.
         View view = this.radio.seekBar != null ? this.radio.seekBar : this.radio.currentTimeView;
         if(this.radio.audioService.isPlaying() && view != null) {
            view.postDelayed(this.radio.positionRunnable, 1000L);
         }
      }
   }
}
