package com.mivorio.dev315366.app339857;

/**
 * Posted repeatedly to make the elapsed-time view blink; each run flips timeHidden.
 */
final class IndicatorBlinker implements Runnable {
    final Radio57103 radio;

    IndicatorBlinker(Radio57103 radio1) {
        radio = radio1;
    }

    // Toggles the current time view between visible and invisible on each run.
    @Override
    public final void run() {
        boolean flag = false;
        if (radio.currentTimeView != null) {
            if (radio.timeHidden) {
                radio.currentTimeView.setVisibility(0);
            } else {
                radio.currentTimeView.setVisibility(4);
            }
            // Acts as a plain toggle because flag is always false: false becomes true, true
            // becomes false.
            radio.timeHidden = !radio.timeHidden ? true : flag;
        }
    }
}
