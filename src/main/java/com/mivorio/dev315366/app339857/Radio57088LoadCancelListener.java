package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

/**
 * Listener for the track info loading dialog cancel event.
 * Cancels the pending track info download task if active.
 */
final class Radio57088LoadCancelListener implements DialogInterface.OnCancelListener {

	final Radio57088 radio;

	Radio57088LoadCancelListener(Radio57088 radio) {
		this.radio = radio;
	}

	/**
	 * Does nothing when no task is pending. cancel(true) may interrupt a running task before its
	 * reference is cleared.
	 */
	public void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			Radio57088.clearTrackInfoTask(radio);
			Radio57088.clearPendingTrack(radio);
			radio.removeDialog(3);
		}
	}
}
