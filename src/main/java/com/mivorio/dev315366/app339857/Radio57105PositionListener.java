package com.mivorio.dev315366.app339857;

import android.view.View;

/**
 * Blinks Radio57105's elapsed time while playback is paused.
 */
final class Radio57105PositionListener implements Runnable {
	final Radio57105 radio;

	Radio57105PositionListener(Radio57105 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// Each run flips mediaPrepared, so runs alternate VISIBLE and INVISIBLE; INVISIBLE keeps the
		// layout space.
		if (this.radio.currentTimeView != null) {
			this.radio.currentTimeView.setVisibility(this.radio.mediaPrepared ? View.VISIBLE : View.INVISIBLE);
			this.radio.mediaPrepared = !this.radio.mediaPrepared;
		}
	}
}
