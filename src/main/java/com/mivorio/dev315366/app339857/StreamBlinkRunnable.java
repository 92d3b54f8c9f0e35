/*
 * Alternates Radio57086's timeView between visible and invisible, flipping stateFlag after each
 * run so successive runs toggle; it skips when the view is null and never reposts itself.
 */
package com.mivorio.dev315366.app339857;

import android.view.View;

final class StreamBlinkRunnable implements Runnable {
    final Radio57086 radio;

    StreamBlinkRunnable(Radio57086 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.timeView != null) {
            if (radio.stateFlag) {
                radio.timeView.setVisibility(View.VISIBLE);
            } else {
                radio.timeView.setVisibility(View.INVISIBLE);
            }

            radio.stateFlag = !radio.stateFlag;
        }

    }
}
