package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

/**
 * Listener that is notified when the track info dialog is cancelled.
 * Clears the showingTrackInfo flag.
 */
final class Radio57088DialogCancelListener implements DialogInterface.OnCancelListener {

	final Radio57088 radio;

	Radio57088DialogCancelListener(Radio57088 radio) {
		this.radio = radio;
	}

	/**
	 * Cancelling the dialog clears the flag that the callbacks set before showing it.
	 */
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
