/*
 * Fills Radio57100's track-info fields from a TrackInfo result for one AudioItem, then removes
 * dialog 3 and shows dialog 2. Title and description always come from the item. Artist, album and
 * year come from trackInfo, or are blank when it is null, and the stream status text is always
 * cleared.
 */
package com.mivorio.dev315366.app339857;

final class RadioTrackInfoCallback implements TrackInfoListener {
    RadioTrackInfoCallback(Radio57100 outer, AudioItem currentItem) {
        radio = outer;
        item = currentItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        radio.removeDialog(3);
        Radio57100.clearPendingTrack(radio);
        radio.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio57100.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio57100.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }

    final Radio57100 radio;
    final AudioItem item;
}
