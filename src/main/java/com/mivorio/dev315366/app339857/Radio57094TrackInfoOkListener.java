package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

/**
 * Clears Radio57094's track info flag when the track info dialog is closed with OK.
 */
final class Radio57094TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Radio57094 radio;

	Radio57094TrackInfoOkListener(Radio57094 owner) {
		radio = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
