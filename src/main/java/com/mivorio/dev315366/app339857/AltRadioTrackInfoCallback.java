/*
 * Fills Radio57101's track-info fields from a TrackInfo result for one AudioItem, then removes
 * dialog 3 and shows dialog 2. Title and description always come from the item. Artist, album and
 * year come from trackInfo, or are blank when it is null, and the stream status text is always
 * cleared.
 */
package com.mivorio.dev315366.app339857;

final class AltRadioTrackInfoCallback implements TrackInfoListener {
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        radio.removeDialog(3);
        Radio57101.clearPendingTrack(radio);
        radio.trackTitle = item.getTitle();
        if (trackInfo != null) {
            radio.trackArtist = trackInfo.getArtist();
            radio.trackAlbum = trackInfo.getAlbum();
            radio.trackYear = trackInfo.getYear();
        } else {
            radio.trackArtist = "";
            radio.trackAlbum = "";
            radio.trackYear = "";
        }
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDescription();
        Radio57101.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio57101.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }

AltRadioTrackInfoCallback(Radio57101 outer, AudioItem currentItem) {
        radio = outer;
        item = currentItem;
    }

    final Radio57101 radio;

    final AudioItem item;
}
