package com.mivorio.dev315366.app339857;

/**
 * Shows the tags that a track info task read for Radio57094 in its track info dialog.
 */
final class Radio57094TrackInfoCallback implements TrackInfoListener {
	final Radio57094 radio;
	final AudioItem item;

	Radio57094TrackInfoCallback(Radio57094 owner, AudioItem audioItem) {
		radio = owner;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		radio.removeDialog(3);
		radio.clearPendingTrack();
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = info == null ? "" : info.getArtist();
		radio.trackInfoAlbum = info == null ? "" : info.getAlbum();
		radio.trackInfoYear = info == null ? "" : info.getYear();
		// Stream statistics do not apply to a track.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.resetTrackInfoScroll();
		radio.showingTrackInfo = true;
		radio.clearTrackInfoTask();
		radio.showDialog(2);
	}
}
