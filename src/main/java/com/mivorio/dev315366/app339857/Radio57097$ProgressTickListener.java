package com.mivorio.dev315366.app339857;

import android.view.View;

/**
 * Each run flips the elapsed-time view between shown and INVISIBLE, which keeps its layout space.
 */
final class Radio57097$ProgressTickListener implements Runnable {
    final Radio57097 radio;

    Radio57097$ProgressTickListener(Radio57097 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            radio.timeCurrentView.setVisibility(radio.unusedFlag ? View.VISIBLE : View.INVISIBLE);
            radio.unusedFlag = !radio.unusedFlag;
        }
    }
}
