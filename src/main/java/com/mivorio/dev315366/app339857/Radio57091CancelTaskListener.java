/*
 * When its dialog is cancelled and a track info task exists, cancels that task with interruption,
 * calls clearTrackInfoTask and clearPendingTrack, and removes dialog 3.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class Radio57091CancelTaskListener implements DialogInterface.OnCancelListener {

	final Radio57091 radio;

	Radio57091CancelTaskListener(final Radio57091 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(final DialogInterface dialogInterface) {
		if (this.radio.trackInfoTask != null) {
			this.radio.trackInfoTask.cancel(true);
			Radio57091.clearTrackInfoTask(this.radio);
			Radio57091.clearPendingTrack(this.radio);
			this.radio.removeDialog(3);
		}
	}
}
