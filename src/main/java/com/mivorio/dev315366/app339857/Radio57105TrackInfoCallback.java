/*
 * Turns a tag lookup for one AudioItem into Radio57105's track-info fields and swaps progress
 * dialog 3 for dialog 2. Title and description always come from the item.
 */
package com.mivorio.dev315366.app339857;

/**
 * Shows dialog 2 from tag info; a null TrackInfo still shows it with empty artist, album and year.
 */
final class Radio57105TrackInfoCallback implements TrackInfoListener {
	final Radio57105 radio;
	final AudioItem item;

	Radio57105TrackInfoCallback(Radio57105 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.radio.removeDialog(3);
		this.radio.pendingTrackInfoItem = null;
		this.radio.trackInfoTitle = this.item.getTitle();

		if (trackInfo != null) {
			this.radio.trackInfoArtist = trackInfo.getArtist();
			this.radio.trackInfoAlbum = trackInfo.getAlbum();
			this.radio.trackInfoYear = trackInfo.getYear();
		}
		else {
			this.radio.trackInfoArtist = "";
			this.radio.trackInfoAlbum = "";
			this.radio.trackInfoYear = "";
		}

		// The stream status is blanked and the scroll offset reset to 0, so dialog 2 opens at its
		// top.
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.trackInfoTask = null;

		this.radio.showDialog(2);
	}
}
