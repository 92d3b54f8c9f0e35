package com.mivorio.dev315366.app339857;

/**
 * Callback invoked when track info (artist, album, year) has been received.
 * Updates the track info state and shows the info dialog to the user.
 */
final class Radio57088TrackInfoCallback implements TrackInfoListener {

	final Radio57088 radio;
	final AudioItem item;

	Radio57088TrackInfoCallback(Radio57088 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	/**
	 * Track title is always taken from the item. Null info clears artist, album and year.
	 */
	public void onTrackInfo(TrackInfo info) {
		radio.removeDialog(3);
		Radio57088.clearPendingTrack(radio);
		radio.trackInfoTitle = item.getTitle();

		if (info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}

		// Stream details are cleared since this callback carries none.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		Radio57088.resetTrackInfoScroll(radio);
		radio.showingTrackInfo = true;
		Radio57088.clearTrackInfoTask(radio);
		radio.showDialog(2);
	}
}
