/*
 * Turns stream metadata for one item into the activity's track-info fields and then shows dialog
 * 2. Dialog 3 and the pending track are cleared first. With usable metadata, the title gets the
 * song title added and a multi-line status block is built; otherwise only the item title is used
 * and the block is empty. Artist, album and year are blanked in both cases, and the description
 * comes from the item.
 */
package com.mivorio.dev315366.app339857;

final class MetadataHandler
    implements StreamInfoListener
{

    MetadataHandler(Radio57099 activity, AudioItem audioitem)
    {
        radio = activity;
        item = audioitem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streaminfo)
    {
        radio.removeDialog(3);
        Radio57099.clearPendingTrack(radio);
        // Both null and the shared StreamInfo.empty() instance (compared by reference) take the
        // plain-title branch.
        if(streaminfo != null && streaminfo != StreamInfo.empty())
        {
            String separator = System.getProperty("line.separator");
            // An empty song title leaves just the item title.
            if(streaminfo.getSongTitle().length() > 0)
            {
                // Two separators leave a blank line. For example, title "News" with song
                // "Talk" shows "News", an empty line, then "Talk".
                radio.trackInfoTitle = item.getTitle() + separator + separator + streaminfo.getSongTitle();
            } else
            {
                radio.trackInfoTitle = item.getTitle();
            }
            // Any nonzero getStatus() reads as online. Listeners (current with unique), peak, max
            // and bitrate each follow on their own line.
            radio.trackInfoShoutcast = (new StringBuilder(String.valueOf(streaminfo.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)))).append(separator).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streaminfo.getCurrentListeners()), Integer.valueOf(streaminfo.getUniqueListeners())
            })).append(separator).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streaminfo.getPeakListeners())
            })).append(separator).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streaminfo.getMaxListeners())
            })).append(separator).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streaminfo.getBitrate())
            })).toString();
        } else
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // These are blanked in both branches, so values left over from an earlier track's lookup
        // are never shown.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        // The scroll reset, showingTrackInfo and clearing the task all happen before
        // showDialog(2), in the same order as in the other track-info handlers.
        Radio57099.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio57099.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }

    final Radio57099 radio;
    final AudioItem item;
}
