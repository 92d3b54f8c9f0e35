/*
 * For the Radio57099 activity, shows dialog 2 with just the item's title and description, and
 * empties artist, album, year and stream text. The pending track and info task are cleared before
 * the fields are written, and the scroll is reset before showingTrackInfo is set.
 */
package com.mivorio.dev315366.app339857;

final class ShowTrackDetailsService
    implements Runnable
{

    ShowTrackDetailsService(Radio57099 activity, AudioItem audioitem)
    {
        radio = activity;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio57099.clearPendingTrack(radio);
        Radio57099.clearTrackInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio57099.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio57099 radio;
    final AudioItem item;
}
