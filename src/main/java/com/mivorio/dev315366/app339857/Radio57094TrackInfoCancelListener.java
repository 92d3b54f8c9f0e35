package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

/**
 * Clears Radio57094's track info flag when the track info dialog is cancelled.
 */
final class Radio57094TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Radio57094 radio;

	Radio57094TrackInfoCancelListener(Radio57094 owner) {
		radio = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
