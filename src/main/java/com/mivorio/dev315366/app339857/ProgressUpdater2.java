/*
 * Updates the elapsed-time label, and the seek bar if there is one, from the audio service's
 * position. While the service is playing it reposts radio.tickRunnable after 1000 ms. A position
 * of -1 shows "0:00", and nothing happens without a service.
 */
package com.mivorio.dev315366.app339857;

final class ProgressUpdater2
    implements Runnable
{

    ProgressUpdater2(Radio57099 activity)
    {
        radio = activity;
    }

    @Override
    public final void run()
    {
        if(radio.audioService != null)
        {
            if(radio.seekBar != null)
            {
                int i = radio.audioService.getPosition();
                if(i != -1)
                {
                    radio.seekBar.setProgress(i);
                    Radio57099.showElapsedTime(radio, Radio57099.formatTime(i));
                } else
                {
                    // Here -1 goes to the seek bar unchanged while the label reads 0:00.
                    radio.seekBar.setProgress(i);
                    Radio57099.showElapsedTime(radio, "0:00");
                }
                if(radio.audioService.isPlaying())
                {
                    radio.seekBar.postDelayed(radio.tickRunnable, 1000L);
                }
            } else
            {
                // Without a seek bar the service readiness check runs first, and the next tick is
                // posted on timeCurrentView instead.
                Radio57099.ensureServiceReady();
                int j = radio.audioService.getPosition();
                if(j != -1)
                {
                    Radio57099.showElapsedTime(radio, Radio57099.formatTime(j));
                } else
                {
                    Radio57099.showElapsedTime(radio, "0:00");
                }
                if(radio.audioService.isPlaying())
                {
                    radio.timeCurrentView.postDelayed(radio.tickRunnable, 1000L);
                }
            }
        }
    }

    final Radio57099 radio;
}
