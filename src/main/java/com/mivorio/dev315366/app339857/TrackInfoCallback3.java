/*
 * Fills the track info fields of Radio57103 for one item and shows dialog 2 after removing dialog
 * 3. The title and description come from the item, and artist, album and year come from the track
 * info.
 */
package com.mivorio.dev315366.app339857;

final class TrackInfoCallback3 implements TrackInfoListener {
    final Radio57103 radio;
    final AudioItem item;

    TrackInfoCallback3(Radio57103 radio1, AudioItem audioitem) {
        radio = radio1;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        radio.removeDialog(3);
        Radio57103.clearPendingTrack(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year empty instead of failing.
        if (trackinfo != null) {
            radio.trackInfoArtist = trackinfo.getArtist();
            radio.trackInfoAlbum = trackinfo.getAlbum();
            radio.trackInfoYear = trackinfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio57103.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio57103.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }
}
