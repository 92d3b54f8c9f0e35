/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched. It touches
 * the UI, so it must run on the main thread.
 */
package com.mivorio.dev315366.app339857;

import android.widget.Toast;

final class Radio57091ErrorToast implements Runnable {

	final Radio57091 radio;

	Radio57091ErrorToast(final Radio57091 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);
		Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
