/*
 * Refreshes the elapsed-time display of a Radio57101 screen and moves its seek bar when there is
 * one. While the service reports playing, the task reposts itself every second. Nothing happens
 * while audioService is null.
 */
package com.mivorio.dev315366.app339857;

final class AltProgressUpdateTask implements Runnable {
    AltProgressUpdateTask(Radio57101 outer) { radio = outer; }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 is shown as 0:00, but the bar is still handed -1 as its
                // progress.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    Radio57101.showElapsedTime(radio, Radio57101.formatTime(position));
                } else {
                    radio.seekBar.setProgress(position);
                    Radio57101.showElapsedTime(radio, "0:00");
                }
                // Once the service stops playing, the task does not repost, so the loop ends on
                // its own and a later post must restart it.
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
            } else {
                Radio57101 owner = radio;
                Radio57101.access$3700();
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    Radio57101.showElapsedTime(radio, Radio57101.formatTime(position));
                } else {
                    Radio57101.showElapsedTime(radio, "0:00");
                }
                if (radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
            }
        }
    }

    final Radio57101 radio;
}
