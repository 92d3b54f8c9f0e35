package com.mivorio.dev315366.app339857;

/**
 * Runnable that shows the track info dialog with only the item's title
 * and source, leaving all other details empty.
 */
final class Radio57088DisplayResetter implements Runnable {

	final Radio57088 radio;
	final AudioItem item;

	Radio57088DisplayResetter(Radio57088 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	/**
	 * Shows the info dialog with only title and source. Here the display is updated before the
	 * fields are reset, unlike the callbacks.
	 */
	public void run() {
		radio.removeDialog(3);
		Radio57088.clearPendingTrack(radio);
		Radio57088.clearTrackInfoTask(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		Radio57088.resetTrackInfoScroll(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
