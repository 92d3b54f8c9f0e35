package com.mivorio.dev315366.app339857;

import android.view.View;

/**
 * Runnable that toggles the visibility of the time-current view,
 * creating a blinking effect.
 */
final class Radio57088VisibilityBlinker implements Runnable {

	final Radio57088 radio;

	Radio57088VisibilityBlinker(Radio57088 radio) {
		this.radio = radio;
	}

	/**
	 * Each run flips blinkVisible, so repeated calls alternate the states. Nothing happens while
	 * the view is null.
	 */
	public void run() {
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
