package com.mivorio.dev315366.app339857;

import android.widget.ScrollView;

/**
 * Runnable that scrolls the track info scroll view to the saved position.
 */
final class Radio57088ScrollRunnable implements Runnable {

	final Radio57088 radio;
	final ScrollView scrollView;

	Radio57088ScrollRunnable(Radio57088 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	/**
	 * Only the vertical offset is restored; the horizontal one is always 0.
	 */
	public void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
