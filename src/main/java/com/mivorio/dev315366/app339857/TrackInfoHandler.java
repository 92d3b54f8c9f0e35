/*
 * Copies a TrackInfo result for one item into the Radio57098 activity's track-info fields and
 * shows dialog 2. Dialog 3 is removed and the pending track cleared first. A null result blanks
 * artist, album and year, and the stream text is always empty. The scroll is reset and
 * showingTrackInfo set before the task is cleared and the dialog opens.
 */
package com.mivorio.dev315366.app339857;

final class TrackInfoHandler
    implements TrackInfoListener
{

    TrackInfoHandler(Radio57098 activity, AudioItem audioitem)
    {
        radio = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        Radio57098.clearPendingTrack(radio);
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
        Radio57098.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio57098.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }

    final Radio57098 radio;
    final AudioItem item;
}
