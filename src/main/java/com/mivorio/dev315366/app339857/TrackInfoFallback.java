/*
 * Shows dialog 2 for one item of Radio57103 with only the item's title and description, leaving
 * every other field blank. Before that it removes dialog 3, clears the pending track and task,
 * resets scrolling and sets showingTrackInfo.
 */
package com.mivorio.dev315366.app339857;

final class TrackInfoFallback implements Runnable {
    final Radio57103 radio;
    final AudioItem item;

    TrackInfoFallback(Radio57103 radio1, AudioItem audioitem) {
        radio = radio1;
        item = audioitem;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio57103.clearPendingTrack(radio);
        Radio57103.clearTrackInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio57103.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
