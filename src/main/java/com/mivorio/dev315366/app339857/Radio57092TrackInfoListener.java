/*
 * Receives fetched track details for one item, removes dialog 3, fills the activity's trackInfo
 * fields and shows dialog 2 with showingTrackInfo set.
 */
package com.mivorio.dev315366.app339857;

final class Radio57092TrackInfoListener implements TrackInfoListener {

	final Radio57092 radio;
	final AudioItem item;

	Radio57092TrackInfoListener(final Radio57092 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		this.radio.removeDialog(3);
		Radio57092.clearPendingTrack(this.radio);
		this.radio.trackInfoTitle = this.item.getTitle();
		// A null reply still opens the dialog, with artist, album and year blank and only the
		// item's own title and description filled.
		if (trackInfo != null) {
			this.radio.trackInfoArtist = trackInfo.getArtist();
			this.radio.trackInfoAlbum = trackInfo.getAlbum();
			this.radio.trackInfoYear = trackInfo.getYear();
		} else {
			this.radio.trackInfoArtist = "";
			this.radio.trackInfoAlbum = "";
			this.radio.trackInfoYear = "";
		}
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		Radio57092.resetTrackInfoScroll(this.radio);
		this.radio.showingTrackInfo = true;
		Radio57092.clearTrackInfoTask(this.radio);
		this.radio.showDialog(2);
	}
}
