package com.mivorio.dev315366.app339857;

final class Radio57090BlinkRunnable implements Runnable {
    Radio57090BlinkRunnable(Radio57090 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Each run flips the time view between VISIBLE (0) and INVISIBLE (4). INVISIBLE keeps its
        // layout space, so nothing shifts.
        if (radio.currentTimeView != null) {
            if (radio.unusedFlag) {
                radio.currentTimeView.setVisibility(0);
            } else {
                radio.currentTimeView.setVisibility(4);
            }
            radio.unusedFlag ^= true;
        }
    }

    final Radio57090 radio;
}
