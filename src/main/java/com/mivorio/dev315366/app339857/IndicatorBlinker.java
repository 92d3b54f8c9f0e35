/*
 * Drives the blinking time display of Radio57103; the shared timeHidden flag records the last
 * state applied, so each run reverses it.
 */
package com.mivorio.dev315366.app339857;

import android.view.View;

final class IndicatorBlinker implements Runnable {
    final Radio57103 radio;

    IndicatorBlinker(Radio57103 radio) {
        this.radio = radio;
    }

    // Toggles the current time view between visible and invisible on each run.
    @Override
    public final void run() {
        // With no time view nothing changes, not even the flag.
        if (radio.currentTimeView != null) {
            if (radio.timeHidden) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.timeHidden = !radio.timeHidden;
        }
    }
}
