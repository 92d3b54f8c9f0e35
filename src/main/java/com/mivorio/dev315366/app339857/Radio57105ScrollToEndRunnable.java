package com.mivorio.dev315366.app339857;

import android.widget.ScrollView;

/**
 * Scrolls the track info dialog back to its saved offset.
 */
final class Radio57105ScrollToEndRunnable implements Runnable {
	final Radio57105 radio;
	final ScrollView scrollView;

	Radio57105ScrollToEndRunnable(Radio57105 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		// Restores the saved vertical offset trackInfoScrollY.
		this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
