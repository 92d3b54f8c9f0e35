package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

/**
 * Listener that is notified when a button of the track info dialog is clicked.
 * Clears the showingTrackInfo flag.
 */
final class Radio57088DialogClickListener implements DialogInterface.OnClickListener {

	final Radio57088 radio;

	Radio57088DialogClickListener(Radio57088 radio) {
		this.radio = radio;
	}

	/**
	 * Any button clears the flag, whatever the value of which.
	 */
	public void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
