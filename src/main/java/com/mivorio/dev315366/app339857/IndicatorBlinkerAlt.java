/*
 * Drives the blinking time display of Radio57104; the shared timeHidden flag records the last
 * state applied, so the next run reverses it.
 */
package com.mivorio.dev315366.app339857;

import android.view.View;

final class IndicatorBlinkerAlt implements Runnable {
    final Radio57104 radio;

    IndicatorBlinkerAlt(Radio57104 radio) {
        this.radio = radio;
    }

    // Toggles the current time view between visible and invisible on each run.
    @Override
    public final void run() {
        // When timeCurrentView is null, both the view and the flag stay as they are.
        if (radio.timeCurrentView != null) {
            if (radio.timeHidden) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.timeHidden = !radio.timeHidden;
        }
    }
}
