package com.mivorio.dev315366.app339857;

/**
 * Shows a Radio57097 live stream's server status in the track-info dialog. The shared empty
 * StreamInfo (no answer from the server) shows the title alone.
 */
final class LiveStreamListener implements StreamInfoListener {
    final Radio57097 radio;
    final AudioItem item;

    LiveStreamListener(Radio57097 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo info) {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoShoutcast = "";
        if (info != null && info != StreamInfo.empty()) {
            String separator = System.getProperty("line.separator");
            // The current song goes under the title after a blank line.
            if (info.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
            }
            radio.trackInfoShoutcast = radio.getString(info.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                    + separator + radio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners())
                    + separator + radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners())
                    + separator + radio.getString(R.string.metadata_max_listeners, info.getMaxListeners())
                    + separator + radio.getString(R.string.metadata_bitrate, info.getBitrate());
        }
        // A stream has no track tags.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
