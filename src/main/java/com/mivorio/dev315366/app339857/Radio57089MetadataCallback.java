/*
 * Turns stream metadata for one radio item into the track info text and shows it as dialog 2.
 * Dialog 3 and the pending track are cleared first, every trackInfo field is assigned, and then
 * the scroll is reset. Only then are showingTrackInfo set, the track info task cleared and the
 * dialog shown.
 */
package com.mivorio.dev315366.app339857;

/**
 * Callback invoked when stream metadata has been received.
 * Updates track info display and shows the info dialog.
 */
final class Radio57089MetadataCallback implements StreamInfoListener {

	final Radio57089 radio;
	final AudioItem item;

	Radio57089MetadataCallback(Radio57089 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public void onStreamInfo(StreamInfo info) {
		radio.removeDialog(3);
		radio.clearPendingTrack();

		// A null result or the shared StreamInfo.empty() instance, checked by reference, leaves
		// only the item title and no statistics.
		if (info == null || info == StreamInfo.empty()) {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		} else {
			String lineBreak = System.getProperty("line.separator");

			// With a song title, e.g. "Station A" and "Song B", the title becomes "Station A", a
			// blank line, then "Song B".
			if (info.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + lineBreak + lineBreak + info.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}

			StringBuilder info2 = new StringBuilder();
			// Status 0 reads as offline, anything else as online; listener counts and bitrate
			// follow on separate lines through formatted string resources.
			info2.append(info.getStatus() != 0
					? radio.getString(R.string.metadata_status_online)
					: radio.getString(R.string.metadata_status_offline));
			info2.append(lineBreak);
			info2.append(radio.getString(R.string.metadata_current_listeners,
					new Object[] {
							new Integer(info.getCurrentListeners()),
							new Integer(info.getUniqueListeners())
					}));
			info2.append(lineBreak);
			info2.append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
					new Integer(info.getPeakListeners()) }));
			info2.append(lineBreak);
			info2.append(radio.getString(R.string.metadata_max_listeners, new Object[] {
					new Integer(info.getMaxListeners()) }));
			info2.append(lineBreak);
			info2.append(radio.getString(R.string.metadata_bitrate, new Object[] {
					new Integer(info.getBitrate()) }));
			radio.trackInfoShoutcast = info2.toString();
		}

		// Artist, album and year do not come from stream metadata, so they are cleared to drop
		// values from a previous dialog.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		radio.resetTrackInfoScroll();
		radio.showingTrackInfo = true;
		radio.clearTrackInfoTask();
		radio.showDialog(2);
	}
}
