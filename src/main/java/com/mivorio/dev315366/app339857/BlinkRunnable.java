package com.mivorio.dev315366.app339857;

final class BlinkRunnable implements Runnable {
    final Radio57093 radio;
    BlinkRunnable(Radio57093 owner) {
        radio = owner;
    }
    /**
     * Each run flips currentTimeView between VISIBLE (0) and INVISIBLE (4); it never reschedules
     * itself.
     */
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.flag) {
                radio.currentTimeView.setVisibility(0);
            } else {
                radio.currentTimeView.setVisibility(4);
            }
            radio.flag = !radio.flag;
        }
        return;
    }
}
