/*
 * Receives stream statistics for an item and fills the Radio57094 track info fields from them,
 * then removes dialog 3 and opens dialog 2. Without usable info, only the item title is shown and
 * the stream text is empty. Otherwise a non-empty song title is added below the item title, and a
 * status block is built. Artist, album and year are always blanked here.
 */
package com.mivorio.dev315366.app339857;

final class StreamStatsCallbackAlt implements StreamInfoListener {
    final Radio57094 radio;
    final AudioItem item;
    StreamStatsCallbackAlt(Radio57094 owner, AudioItem audioItem) {
        radio = owner;
        item = audioItem;
    }
    @Override
    public final void onStreamInfo(StreamInfo info) {
        radio.removeDialog(3);
        radio.clearPendingTrack();
        // StreamInfo.empty() is compared by identity, so only that exact instance counts as having
        // no info.
        if ((info == null) || (info == StreamInfo.empty())) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String lineSeparator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                // For example, item title Station and song title Song give Station, then a blank
                // line, then Song.
                radio.trackInfoTitle = new StringBuilder().append(item.getTitle()).append(lineSeparator).append(lineSeparator).append(info.getSongTitle()).toString();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Five lines: online or offline depending on whether the status is non-zero, current
            // and unique listeners, peak listeners, maximum listeners, then bitrate.
            radio.trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0 ? radio.getString(R.string.metadata_status_online)
                    : radio.getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(radio.getString(R.string.metadata_current_listeners, Integer.valueOf(info.getCurrentListeners()),
                    Integer.valueOf(info.getUniqueListeners()))).append(lineSeparator)
                    .append(radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners()))).append(lineSeparator)
                    .append(radio.getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners()))).append(lineSeparator)
                    .append(radio.getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate()))).toString();
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.resetTrackInfoScroll();
        radio.showingTrackInfo = true;
        radio.clearTrackInfoTask();
        radio.showDialog(2);
        return;
    }
}
