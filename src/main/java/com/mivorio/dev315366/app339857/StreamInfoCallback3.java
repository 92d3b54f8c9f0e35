/*
 * Turns stream metadata for one item of Radio57104 into the track info dialog's text fields. It
 * removes dialog 3, clears the pending track, and builds the title and a status block from the
 * stream info. It then blanks artist, album and year, copies the item description, resets
 * scrolling, sets showingTrackInfo and shows dialog 2.
 */
package com.mivorio.dev315366.app339857;

final class StreamInfoCallback3 implements StreamInfoListener {
    final Radio57104 radio;
    final AudioItem item;

    StreamInfoCallback3(Radio57104 radio1, AudioItem audioitem) {
        radio = radio1;
        item = audioitem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streaminfo) {
        radio.removeDialog(3);
        Radio57104.clearPendingTrack(radio);
        // A null or empty stream info falls back to the item title alone and an empty status
        // block.
        if (streaminfo == null || streaminfo == StreamInfo.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String s = System.getProperty("line.separator");
            // A non-empty song title follows the item title after a blank line, that is, after two
            // separators in a row.
            if (streaminfo.getSongTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streaminfo.getSongTitle()).toString();
            else
                radio.trackInfoTitle = item.getTitle();
            // Status 0 reads as offline and any other value as online. Current and unique
            // listeners, peak, maximum and bitrate then follow, each on its own line.
            radio.trackInfoShoutcast = (new StringBuilder()).append(streaminfo.getStatus() == 0 ? radio.getString(R.string.metadata_status_offline) : radio.getString(R.string.metadata_status_online)).append(s).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streaminfo.getCurrentListeners()), Integer.valueOf(streaminfo.getUniqueListeners())
            })).append(s).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streaminfo.getPeakListeners())
            })).append(s).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streaminfo.getMaxListeners())
            })).append(s).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streaminfo.getBitrate())
            })).toString();
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        Radio57104.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio57104.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }
}
