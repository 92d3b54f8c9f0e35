/*
 * Handles the stream metadata reply for one playlist item. It removes dialog 3, fills the
 * activity's trackInfo fields and then shows dialog 2 with showingTrackInfo set. The description
 * always comes from the AudioItem, and artist, album and year are always blank here.
 */
package com.mivorio.dev315366.app339857;

final class Radio57091MetadataListener implements StreamInfoListener {

	final Radio57091 radio;
	final AudioItem item;

	Radio57091MetadataListener(final Radio57091 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(final StreamInfo streamInfo) {
		this.radio.removeDialog(3);
		Radio57091.clearPendingTrack(this.radio);
		// The != test compares references, so only null or the very instance returned by
		// StreamInfo.empty() takes the plain-title branch.
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {
			final String lineSeparator = System.getProperty("line.separator");
			if (streamInfo.getSongTitle().length() > 0) {
				// A song title is appended after a blank line. For example, title "Jazz FM" and
				// song "Blue" give "Jazz FM", an empty line, then "Blue".
				this.radio.trackInfoTitle = String.valueOf(this.item.getTitle()) + lineSeparator + lineSeparator + streamInfo.getSongTitle();
			} else {
				this.radio.trackInfoTitle = this.item.getTitle();
			}
			// Builds five lines: online or offline depending on whether status is nonzero, then
			// current with unique listeners, peak, maximum and bitrate.
			this.radio.trackInfoShoutcast = String.valueOf((streamInfo.getStatus() != 0) ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline)) + lineSeparator + this.radio.getString(R.string.metadata_current_listeners, new Object[] { streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners() }) + lineSeparator + this.radio.getString(R.string.metadata_peak_listeners, new Object[] { streamInfo.getPeakListeners() }) + lineSeparator + this.radio.getString(R.string.metadata_max_listeners, new Object[] { streamInfo.getMaxListeners() }) + lineSeparator + this.radio.getString(R.string.metadata_bitrate, new Object[] { streamInfo.getBitrate() });
		} else {
			this.radio.trackInfoTitle = this.item.getTitle();
			this.radio.trackInfoShoutcast = "";
		}
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		Radio57091.resetTrackInfoScroll(this.radio);
		this.radio.showingTrackInfo = true;
		Radio57091.clearTrackInfoTask(this.radio);
		this.radio.showDialog(2);
	}
}
