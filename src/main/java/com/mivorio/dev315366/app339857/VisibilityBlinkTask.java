/*
 * Each run flips the Radio57100 elapsed-time view between visible and invisible, with
 * finishRequested as the phase flag. The task never reposts itself.
 */
package com.mivorio.dev315366.app339857;

import android.view.View;

final class VisibilityBlinkTask implements Runnable {
    VisibilityBlinkTask(Radio57100 outer) { radio = outer; }

    // Toggles the elapsed-time view between visible and invisible so it blinks.
    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            if (radio.finishRequested)
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            // The flag is flipped after it is read, so a true flag shows the view and the next run
            // hides it.
            radio.finishRequested = !radio.finishRequested;
        }
    }

    final Radio57100 radio;
}
