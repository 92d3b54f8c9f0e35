/*
 * Fills the track info fields of Radio57104 for one item and shows dialog 2 after removing dialog
 * 3. The item supplies the title and description, and the track info supplies artist, album and
 * year.
 */
package com.mivorio.dev315366.app339857;

final class TrackInfoCallbackAlt implements TrackInfoListener {
    final Radio57104 radio;
    final AudioItem item;

    TrackInfoCallbackAlt(Radio57104 radio1, AudioItem audioitem) {
        radio = radio1;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        radio.removeDialog(3);
        Radio57104.clearPendingTrack(radio);
        radio.trackInfoTitle = item.getTitle();
        // When trackInfo is null, those three fields are set to empty strings.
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
        Radio57104.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio57104.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }
}
