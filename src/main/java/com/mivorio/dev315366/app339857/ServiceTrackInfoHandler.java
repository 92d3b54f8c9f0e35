/*
 * Fills the activity's track-info fields from a TrackInfo result for one item and shows dialog 2.
 * Dialog 3 and the pending track are cleared first. A null result blanks artist, album and year,
 * and the stream-status text is always emptied. The scroll reset, the showingTrackInfo flag and
 * clearing the task all happen before showDialog(2).
 */
package com.mivorio.dev315366.app339857;

final class ServiceTrackInfoHandler
    implements TrackInfoListener
{

    ServiceTrackInfoHandler(Radio57099 activity, AudioItem audioitem)
    {
        radio = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        Radio57099.clearPendingTrack(radio);
        radio.trackInfoTitle = item.getTitle();
        if(trackinfo != null)
        {
            radio.trackInfoArtist = trackinfo.getArtist();
            radio.trackInfoAlbum = trackinfo.getAlbum();
            radio.trackInfoYear = trackinfo.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio57099.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio57099.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }

    final Radio57099 radio;
    final AudioItem item;
}
