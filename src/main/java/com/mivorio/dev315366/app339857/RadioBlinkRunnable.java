/*
 * Alternates timeCurrentView between visible and invisible, flipping blinkVisible after each run
 * so successive runs toggle; it skips everything when the view is null and does not repost itself.
 */
package com.mivorio.dev315366.app339857;

import android.view.View;

final class RadioBlinkRunnable implements Runnable {
    final Radio57085 radio;

    RadioBlinkRunnable(Radio57085 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            if (radio.blinkVisible) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            radio.blinkVisible = !radio.blinkVisible;
        }

    }
}
