/*
 * Fills Radio57100's track-info fields from stream metadata for one AudioItem, then removes dialog
 * 3 and shows dialog 2. For null or the empty StreamInfo, the fields hold just the item's title
 * with no status text. Otherwise the song title is appended after a blank line, and a five-line
 * status block is built from listener counts and bitrate. Artist, album and year are blanked in
 * every case.
 */
package com.mivorio.dev315366.app339857;

final class RadioStreamInfoCallback implements StreamInfoListener {
    RadioStreamInfoCallback(Radio57100 outer, AudioItem currentItem) {
        radio = outer;
        item = currentItem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        radio.removeDialog(3);
        Radio57100.clearPendingTrack(radio);
        // The comparison is by identity with StreamInfo.empty(), so only that exact instance
        // counts as empty.
        if (streamInfo == null || streamInfo == StreamInfo.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String newLine = System.getProperty("line.separator");
            // For example, item "Jazz FM" with song "Blue" gives "Jazz FM", an empty line, then
            // "Blue". An empty song title leaves just "Jazz FM".
            if (streamInfo.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + newLine + newLine + streamInfo.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // A nonzero status selects the online string and zero the offline one. The lines are
            // joined with the platform line separator.
            radio.trackInfoShoutcast = (streamInfo.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + newLine + radio.getString(R.string.metadata_current_listeners, Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())) + newLine + radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamInfo.getPeakListeners())) + newLine + radio.getString(R.string.metadata_max_listeners, Integer.valueOf(streamInfo.getMaxListeners())) + newLine + radio.getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.getBitrate()));
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        Radio57100.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio57100.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }

    final Radio57100 radio;
    final AudioItem item;
}
