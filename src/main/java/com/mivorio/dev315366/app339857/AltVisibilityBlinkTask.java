/*
 * Each run flips the Radio57101 elapsed-time view between visible and invisible, with
 * trackInfoEnabled as the phase flag. The task never reposts itself.
 */
package com.mivorio.dev315366.app339857;

import android.view.View;

final class AltVisibilityBlinkTask implements Runnable {
    AltVisibilityBlinkTask(Radio57101 outer) { radio = outer; }

    // Toggles the elapsed-time view between visible and invisible so it blinks.
    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            if (radio.trackInfoEnabled)
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            // The flag is flipped after it is read, so a true flag shows the view and the next run
            // hides it.
            radio.trackInfoEnabled = !radio.trackInfoEnabled;
        }
    }

    final Radio57101 radio;
}
