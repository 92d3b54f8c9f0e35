package com.mivorio.dev315366.app339857;

import android.widget.Toast;

/**
 * Runnable that shows an error toast when track info cannot be retrieved.
 */
final class Radio57088TrackInfoErrorNotifier implements Runnable {

	final Radio57088 radio;

	Radio57088TrackInfoErrorNotifier(Radio57088 radio) {
		this.radio = radio;
	}

	/**
	 * Removes the pending dialog first. Track info fields and showingTrackInfo are left unchanged.
	 */
	public void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();
	}
}
