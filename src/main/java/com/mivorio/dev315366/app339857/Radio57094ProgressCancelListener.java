package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

/**
 * Cancels Radio57094's running track info lookup when its progress dialog is cancelled.
 */
final class Radio57094ProgressCancelListener implements DialogInterface.OnCancelListener {
	final Radio57094 radio;

	Radio57094ProgressCancelListener(Radio57094 owner) {
		radio = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.clearTrackInfoTask();
			radio.clearPendingTrack();
			radio.removeDialog(3);
		}
	}
}
