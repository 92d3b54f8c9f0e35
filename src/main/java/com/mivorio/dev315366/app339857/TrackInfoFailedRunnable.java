/*
 * Runs once reading an item's tags fails. It closes dialog 3 and clears Radio57094's pending track
 * and task before showing dialog 2.
 */
package com.mivorio.dev315366.app339857;

// Shows the track info from the item alone when its tags can't be read.
final class TrackInfoFailedRunnable implements Runnable {
    final Radio57094 radio;
    final AudioItem item;
    TrackInfoFailedRunnable(Radio57094 owner, AudioItem audioItem) {
        radio = owner;
        item = audioItem;
    }
    public final void run() {
        radio.removeDialog(3);
        radio.clearPendingTrack();
        radio.clearTrackInfoTask();
        radio.trackInfoTitle = item.getTitle();
        // Artist, album, year and stream status are blanked so nothing from an earlier lookup
        // remains.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.resetTrackInfoScroll();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
