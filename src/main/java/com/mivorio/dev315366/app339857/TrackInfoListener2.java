package com.mivorio.dev315366.app339857;

/**
 * Shows the tags read for a Radio57097 track in the track-info dialog. A null result still shows
 * the dialog with the item's title and description.
 */
final class TrackInfoListener2 implements TrackInfoListener {
    final Radio57097 radio;
    final AudioItem item;

    TrackInfoListener2(Radio57097 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = info != null ? info.getArtist() : "";
        radio.trackInfoAlbum = info != null ? info.getAlbum() : "";
        radio.trackInfoYear = info != null ? info.getYear() : "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
