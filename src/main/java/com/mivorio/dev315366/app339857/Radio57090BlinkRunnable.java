package com.mivorio.dev315366.app339857;

import android.view.View;

final class Radio57090BlinkRunnable implements Runnable {
    Radio57090BlinkRunnable(Radio57090 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Each run flips the time view between VISIBLE and INVISIBLE. INVISIBLE keeps its
        // layout space, so nothing shifts.
        if (radio.currentTimeView != null) {
            if (radio.unusedFlag) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.unusedFlag ^= true;
        }
    }

    final Radio57090 radio;
}
