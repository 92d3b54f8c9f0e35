/*
 * Takes the stream-status result for one AudioItem and turns it into Radio57085's track-info
 * fields. The title gains the current song when one is reported, and the status text lists the
 * server state and listener figures. The pending track, scroll offset and task reference are
 * cleared through Radio57085's static helpers before dialog 2 is shown.
 */
package com.mivorio.dev315366.app339857;

/**
 * Replaces dialog 3 with dialog 2 showing a Radio57085 live stream's Shoutcast status.
 */
final class StreamTrackInfoCallback implements StreamInfoListener {
    final Radio57085 radio;
    final AudioItem item;

    StreamTrackInfoCallback(Radio57085 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        radio.removeDialog(3);
        Radio57085.clearPendingTrack(radio);
        // StreamInfo.empty() is compared by reference: it and null both mean no metadata.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // Example: item "Jazz" with song "Blue" gives "Jazz", an empty line, then "Blue"; an
            // empty song title leaves the item title alone.
            if (streamInfo.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            // A status of 0 reads offline and any other value online; listener figures and bitrate
            // follow on their own lines through string resources.
            radio.trackInfoShoutcast = (streamInfo.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + lineSeparator + radio.getString(R.string.metadata_current_listeners, new Object[]{streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()}) + lineSeparator + radio.getString(R.string.metadata_peak_listeners, new Object[]{streamInfo.getPeakListeners()}) + lineSeparator + radio.getString(R.string.metadata_max_listeners, new Object[]{streamInfo.getMaxListeners()}) + lineSeparator + radio.getString(R.string.metadata_bitrate, new Object[]{streamInfo.getBitrate()});
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }

        // Streams never fill artist, album or year.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        Radio57085.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio57085.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }
}
