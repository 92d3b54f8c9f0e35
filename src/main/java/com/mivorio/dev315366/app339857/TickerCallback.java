package com.mivorio.dev315366.app339857;

import android.view.View;

/**
 * Each run flips Radio57098's elapsed-time view between shown and INVISIBLE, which keeps its
 * layout space.
 */
final class TickerCallback implements Runnable {
    final Radio57098 radio;

    TickerCallback(Radio57098 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            radio.currentTimeView.setVisibility(radio.unusedFlag ? View.VISIBLE : View.INVISIBLE);
            radio.unusedFlag = !radio.unusedFlag;
        }
    }
}
