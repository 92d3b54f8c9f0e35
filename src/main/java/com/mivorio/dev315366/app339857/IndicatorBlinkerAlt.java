package com.mivorio.dev315366.app339857;

/**
 * Posted repeatedly to make the elapsed-time view blink; each run flips timeHidden.
 */
final class IndicatorBlinkerAlt implements Runnable {
    final Radio57104 radio;

    IndicatorBlinkerAlt(Radio57104 radio1) {
        radio = radio1;
    }

    // Toggles the current time view between visible and invisible on each run.
    @Override
    public final void run() {
        boolean flag = false;
        if (radio.timeCurrentView != null) {
            if (radio.timeHidden) {
                radio.timeCurrentView.setVisibility(0);
            } else {
                radio.timeCurrentView.setVisibility(4);
            }
            // Acts as a plain toggle because flag is always false: false becomes true, true
            // becomes false.
            radio.timeHidden = !radio.timeHidden ? true : flag;
        }
    }
}
