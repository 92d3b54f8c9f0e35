/*
 * Shows an item's info without fetched metadata. It removes dialog 3, clears the pending track and
 * task, and takes the title and description from the item with every other trackInfo field blank.
 * It then resets the scroll and shows dialog 2.
 */
package com.mivorio.dev315366.app339857;

final class Radio57091ShowInfoRunnable implements Runnable {

	final Radio57091 radio;
	final AudioItem item;

	Radio57091ShowInfoRunnable(final Radio57091 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);
		Radio57091.clearPendingTrack(this.radio);
		Radio57091.clearTrackInfoTask(this.radio);
		this.radio.trackInfoTitle = this.item.getTitle();
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		Radio57091.resetTrackInfoScroll(this.radio);
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
	}
}
