/*
 * Flips the Radio57093 current-time view between shown and hidden and records the new state in the
 * shared timeHidden flag.
 */
package com.mivorio.dev315366.app339857;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Radio57093 radio;
    BlinkRunnable(Radio57093 owner) {
        radio = owner;
    }
    /**
     * Each run flips currentTimeView between VISIBLE and INVISIBLE; it never reschedules itself.
     */
    public final void run() {
        // While the view is unset, nothing happens and timeHidden is not flipped either.
        if (radio.currentTimeView != null) {
            if (radio.timeHidden) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.timeHidden = !radio.timeHidden;
        }
        return;
    }
}
