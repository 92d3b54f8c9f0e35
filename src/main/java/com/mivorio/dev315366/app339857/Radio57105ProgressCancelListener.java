package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

/**
 * Cancels Radio57105's running track info lookup when its progress dialog is cancelled.
 */
final class Radio57105ProgressCancelListener implements DialogInterface.OnCancelListener {
	final Radio57105 radio;

	Radio57105ProgressCancelListener(Radio57105 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		// Nothing happens without a task; otherwise the task is cancelled before dialog 3 is removed.
		if (this.radio.trackInfoTask != null) {
			this.radio.trackInfoTask.cancel(true);
			this.radio.trackInfoTask = null;
			this.radio.pendingTrackInfoItem = null;
			this.radio.removeDialog(3);
		}
	}
}
