/*
 * Receives stream metadata for one Radio57086 item, removes dialog 3, fills the activity's track
 * fields and shows dialog 2. Artist, album and year are always blank here, and the path comes from
 * the item's description.
 */
package com.mivorio.dev315366.app339857;

final class StreamInfoDialogCallback implements StreamInfoListener {
    final Radio57086 radio;
    final AudioItem item;

    StreamInfoDialogCallback(Radio57086 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        radio.removeDialog(3);
        Radio57086.clearPendingTrack(radio);
        // Null and the shared empty instance, compared by reference, both fall back to the bare
        // title and a blank shoutcast text.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                // Puts a blank line between the item title and the song: title "Jazz" and song
                // "Blue" give "Jazz", an empty line, then "Blue".
                radio.trackTitle = item.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
            } else {
                radio.trackTitle = item.getTitle();
            }

            // The status line reads online for any non-zero status; then come the current and
            // unique listeners, peak, max and bitrate lines, each separated by the platform line
            // separator.
            radio.trackShoutcast = (streamInfo.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + lineSeparator + radio.getString(R.string.metadata_current_listeners, new Object[]{streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()}) + lineSeparator + radio.getString(R.string.metadata_peak_listeners, new Object[]{streamInfo.getPeakListeners()}) + lineSeparator + radio.getString(R.string.metadata_max_listeners, new Object[]{streamInfo.getMaxListeners()}) + lineSeparator + radio.getString(R.string.metadata_bitrate, new Object[]{streamInfo.getBitrate()});
        } else {
            radio.trackTitle = item.getTitle();
            radio.trackShoutcast = "";
        }

        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackPath = item.getDescription();
        Radio57086.resetTrackInfoScroll(radio);
        // The flag is set just before the dialog is shown, after the fields and scroll position
        // are reset.
        radio.showingTrackInfo = true;
        Radio57086.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }
}
