/*
 * Callback for a tag fetch on item. It removes dialog 3 and clears the pending track before
 * filling fields, and clears the task only after them, just ahead of showDialog(2).
 */
package com.mivorio.dev315366.app339857;

/**
 * Fills the track info fields from the fetched tags and shows dialog 2. Every field is assigned
 * before resetTrackInfoScroll and showDialog(2) run.
 */
final class Radio57089TrackInfoListener implements TrackInfoListener {
    Radio57089TrackInfoListener(Radio57089 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.clearPendingTrack();
        radio.trackInfoTitle = item.getTitle();
        // A null result means no tags; the three tag fields become empty strings, not null.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // Only the stream listener fills this field, so it is blanked here.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.resetTrackInfoScroll();
        radio.showingTrackInfo = true;
        radio.clearTrackInfoTask();
        radio.showDialog(2);
    }

    final Radio57089 radio;

    final AudioItem item;
}
