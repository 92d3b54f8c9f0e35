package com.mivorio.dev315366.app339857;

import android.widget.Toast;

/**
 * Closes dialog 3 and tells the user that no track info could be had.
 */
final class Radio57105NoItemPostRunnable implements Runnable {
	final Radio57105 radio;

	Radio57105NoItemPostRunnable(Radio57105 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);
		Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
