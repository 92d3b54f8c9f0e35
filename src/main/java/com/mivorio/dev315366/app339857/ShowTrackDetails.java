/*
 * Shows dialog 2 with only the item's title and description, blanking artist, album, year and
 * stream text. Unlike the listener handlers, it clears the pending track and the info task before
 * the fields are filled, then resets the scroll and sets showingTrackInfo.
 */
package com.mivorio.dev315366.app339857;

final class ShowTrackDetails
    implements Runnable
{

    ShowTrackDetails(Radio57098 activity, AudioItem audioitem)
    {
        radio = activity;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio57098.clearPendingTrack(radio);
        Radio57098.clearTrackInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio57098.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio57098 radio;
    final AudioItem item;
}
