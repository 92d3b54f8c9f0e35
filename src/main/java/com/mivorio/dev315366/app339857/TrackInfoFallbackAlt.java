/*
 * Shows dialog 2 for one item of Radio57104 with only the item's title and description, leaving
 * every other field blank. Before that it removes dialog 3, clears the pending track and task,
 * resets scrolling and sets showingTrackInfo.
 */
package com.mivorio.dev315366.app339857;

final class TrackInfoFallbackAlt implements Runnable {
    final Radio57104 radio;
    final AudioItem item;

    TrackInfoFallbackAlt(Radio57104 radio1, AudioItem audioitem) {
        radio = radio1;
        item = audioitem;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio57104.clearPendingTrack(radio);
        Radio57104.clearTrackInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio57104.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
