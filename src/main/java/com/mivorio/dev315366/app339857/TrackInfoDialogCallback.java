/*
 * Receives track metadata for one Radio57085 item, removes dialog 3, clears the pending track,
 * then fills the track-info fields and shows dialog 2 with the scroll position reset.
 */
package com.mivorio.dev315366.app339857;

final class TrackInfoDialogCallback implements TrackInfoListener {
    final Radio57085 radio;
    final AudioItem item;

    TrackInfoDialogCallback(Radio57085 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        radio.removeDialog(3);
        Radio57085.clearPendingTrack(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year blank while still showing the title and
        // description.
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
        Radio57085.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio57085.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }
}
