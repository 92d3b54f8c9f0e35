package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

/**
 * Clears Radio57105's track info flag when the track info dialog is cancelled.
 */
final class Radio57105TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Radio57105 radio;

	Radio57105TrackInfoCancelListener(Radio57105 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		// Cancelling the dialog clears the flag, just as the OK button does.
		this.radio.showingTrackInfo = false;
	}
}
