package com.mivorio.dev315366.app339857;

import android.view.View;

final class Radio57092BlinkRunnable implements Runnable {

	final Radio57092 radio;

	Radio57092BlinkRunnable(final Radio57092 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// Toggles the time view between visible and invisible on each run
		if (this.radio.currentTimeView != null) {
			// VISIBLE when pendingRefresh is set, INVISIBLE otherwise. The flag is then
			// inverted for the next run.
			if (this.radio.pendingRefresh) {
				this.radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				this.radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			final Radio57092 activity = this.radio;
			boolean pendingRefresh;
			if (!this.radio.pendingRefresh) {
				pendingRefresh = true;
			} else {
				pendingRefresh = false;
			}
			activity.pendingRefresh = pendingRefresh;
		}
	}
}
