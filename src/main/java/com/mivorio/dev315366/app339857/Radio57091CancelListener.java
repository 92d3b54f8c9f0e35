/*
 * Sets the activity's showingTrackInfo flag to false when the dialog it is attached to is
 * cancelled, such as by the back key.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class Radio57091CancelListener implements DialogInterface.OnCancelListener {

	final Radio57091 radio;

	Radio57091CancelListener(final Radio57091 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(final DialogInterface dialogInterface) {
		this.radio.showingTrackInfo = false;
	}
}
