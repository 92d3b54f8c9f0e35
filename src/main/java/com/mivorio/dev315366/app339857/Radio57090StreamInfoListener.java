/*
 * Callback for a stream metadata fetch on item. It removes dialog 3, clears the pending track,
 * builds the title and a multi-line status text from the metadata, blanks the tag fields, and
 * shows dialog 2 after clearing the task.
 */
package com.mivorio.dev315366.app339857;

final class Radio57090StreamInfoListener implements StreamInfoListener {
    Radio57090StreamInfoListener(Radio57090 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo info) {
        radio.removeDialog(3);
        radio.clearPendingTrack();
        // Compares references: only the object StreamInfo.empty() returns here is treated as no
        // data.
        if ((info != null) && (info != StreamInfo.empty())) {
            String separator = System.getProperty("line.separator");
            // Example: with separator \n, title Station A and song Song B give Station A\n\nSong
            // B; an empty song title leaves the title alone.
            if (info.getSongTitle().length() > 0) {
                radio.trackInfoTitle = (item.getTitle() + separator + separator + info.getSongTitle());
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Five lines joined by the separator: online for non-zero status or offline for zero,
            // then current and unique listeners, peak, maximum and bitrate, each filled by a
            // format string.
            radio.trackInfoShoutcast = ((info.getStatus() != 0 ? radio.getString(R.string.metadata_status_online)
                    : radio.getString(R.string.metadata_status_offline)) + separator
                    + radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(info.getCurrentListeners()),
                    Integer.valueOf(info.getUniqueListeners())}) + separator + radio.getString(R.string.metadata_peak_listeners,
                    new Object[]{Integer.valueOf(info.getPeakListeners())}) + separator + radio
                    .getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(info.getMaxListeners())}) + separator + radio
                    .getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(info.getBitrate())}));
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.resetTrackInfoScroll();
        radio.showingTrackInfo = true;
        radio.clearTrackInfoTask();
        radio.showDialog(2);
    }

    final Radio57090 radio;

    final AudioItem item;
}
