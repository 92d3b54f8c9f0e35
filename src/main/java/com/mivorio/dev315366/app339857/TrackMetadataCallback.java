/*
 * Receives track metadata for an item and fills the Radio57093 track info fields, then removes
 * dialog 3 and opens dialog 2. Artist, album and year come from the info, or are blank when it is
 * null. The stream field is always cleared.
 */
package com.mivorio.dev315366.app339857;

final class TrackMetadataCallback implements TrackInfoListener {
    final Radio57093 radio;
    final AudioItem item;
    TrackMetadataCallback(Radio57093 owner, AudioItem audioItem) {
        radio = owner;
        item = audioItem;
    }
    @Override
    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.clearPendingTrack();
        radio.trackInfoTitle = item.getTitle();
        if (info == null) {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        } else {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.resetTrackInfoScroll();
        radio.showingTrackInfo = true;
        radio.clearTrackInfoTask();
        radio.showDialog(2);
        return;
    }
}
