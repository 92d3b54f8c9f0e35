package com.mivorio.dev315366.app339857;

import android.view.View;

/**
 * Runnable that toggles the visibility of the time-current view to produce
 * a blinking effect.
 */
final class Radio57089VisibilityBlinker implements Runnable {

	final Radio57089 radio;

	Radio57089VisibilityBlinker(Radio57089 radio) {
		this.radio = radio;
	}

	/**
	 * Every run flips secondaryPendingFlag, so successive calls alternate visible and invisible. A
	 * null view makes it do nothing.
	 */
	public void run() {
		if (radio.timeCurrentView != null) {
			if (radio.secondaryPendingFlag) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.secondaryPendingFlag = !radio.secondaryPendingFlag;
		}
	}
}
