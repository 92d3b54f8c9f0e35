package com.mivorio.dev315366.app339857;

/**
 * Shows dialog 2 with only the item title and description when its tags could not be read.
 */
final class Radio57105ErrorPostRunnable implements Runnable {
	final Radio57105 radio;
	final AudioItem item;

	Radio57105ErrorPostRunnable(Radio57105 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);
		this.radio.pendingTrackInfoItem = null;
		this.radio.trackInfoTask = null;

		this.radio.trackInfoTitle = this.item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;

		this.radio.showDialog(2);
	}
}
