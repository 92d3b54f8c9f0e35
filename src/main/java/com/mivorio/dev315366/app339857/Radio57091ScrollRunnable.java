/*
 * Scrolls the given ScrollView to the activity's saved trackInfoScrollY, with the horizontal
 * offset kept at 0.
 */
package com.mivorio.dev315366.app339857;

import android.widget.ScrollView;

final class Radio57091ScrollRunnable implements Runnable {

	final Radio57091 radio;
	final ScrollView scrollView;

	Radio57091ScrollRunnable(final Radio57091 radio, final ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
