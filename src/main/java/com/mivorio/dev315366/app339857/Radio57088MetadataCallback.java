/*
 * Builds the track info text from stream metadata for one radio item and shows it. It removes
 * dialog 3, clears the pending track and fills radio's trackInfo fields. It then resets the scroll
 * position, sets showingTrackInfo, clears the track info task and finally shows dialog 2.
 */
package com.mivorio.dev315366.app339857;

/**
 * Callback invoked when stream metadata has been received for a radio item.
 * Updates the track info state and shows the info dialog.
 */
final class Radio57088MetadataCallback implements StreamInfoListener {

	final Radio57088 radio;
	final AudioItem item;

	Radio57088MetadataCallback(Radio57088 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onStreamInfo(StreamInfo info) {
		radio.removeDialog(3);
		Radio57088.clearPendingTrack(radio);

		// Null and the StreamInfo.empty() instance, compared by reference, both mean no metadata:
		// the item's own title is used and the stream statistics text is blank.
		if (info == null || info == StreamInfo.empty()) {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		} else {
			String lineBreak = System.getProperty("line.separator");

			// Example: item title "Station A" with song "Song B" gives "Station A", two line
			// separators, then "Song B"; an empty song title leaves just "Station A".
			if (info.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + lineBreak + lineBreak + info.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}

			StringBuilder info2 = new StringBuilder();
			// A nonzero status reads as online. The following lines put the listener counts, peak,
			// maximum and bitrate into formatted string resources, one per line, with no trailing
			// separator.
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

		// Stream metadata has no artist, album or year, so these are blanked rather than left from
		// an earlier track.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		Radio57088.resetTrackInfoScroll(radio);
		radio.showingTrackInfo = true;
		Radio57088.clearTrackInfoTask(radio);
		radio.showDialog(2);
	}
}
