package com.mivorio.dev315366.app339857;

import android.view.View;

final class Radio57091BlinkRunnable implements Runnable {

	final Radio57091 radio;

	Radio57091BlinkRunnable(final Radio57091 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// Toggles the time view between visible and invisible on each run
		if (this.radio.timeCurrentView != null) {
			// VISIBLE when the flag is set, INVISIBLE otherwise. The flag is then inverted
			// for the next run.
			if (this.radio.offline) {
				this.radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			final Radio57091 activity = this.radio;
			boolean offline;
			if (!this.radio.offline) {
				offline = true;
			} else {
				offline = false;
			}
			activity.offline = offline;
		}
	}
}
