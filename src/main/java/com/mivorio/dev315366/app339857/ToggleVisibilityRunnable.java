package com.mivorio.dev315366.app339857;

import android.view.View;

/**
 * Each run flips the current-time view between visible and invisible, so repeated runs make it
 * blink; it does nothing while that view is null.
 */
final class ToggleVisibilityRunnable
    implements Runnable
{

    ToggleVisibilityRunnable(Radio57099 activity)
    {
        radio = activity;
    }

    @Override
    public final void run()
    {
        if(radio.timeCurrentView != null)
        {
            // currentTimeVisible names the state to apply on this run and is then inverted, so
            // true shows the view now and hides it on the next run.
            if(radio.currentTimeVisible)
            {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else
            {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.currentTimeVisible = !radio.currentTimeVisible;
        }
    }

    final Radio57099 radio;
}
