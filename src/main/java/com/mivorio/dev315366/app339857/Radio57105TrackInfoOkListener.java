package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

/**
 * Clears Radio57105's track info flag when the track info dialog is closed with OK.
 */
final class Radio57105TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Radio57105 radio;

	Radio57105TrackInfoOkListener(Radio57105 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		this.radio.showingTrackInfo = false;
	}
}
