/*
 * Any button click on its dialog sets the activity's showingTrackInfo flag to false, whichever
 * button index n is passed.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class Radio57091ClickListener implements DialogInterface.OnClickListener {

	final Radio57091 radio;

	Radio57091ClickListener(final Radio57091 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(final DialogInterface dialogInterface, final int n) {
		this.radio.showingTrackInfo = false;
	}
}
