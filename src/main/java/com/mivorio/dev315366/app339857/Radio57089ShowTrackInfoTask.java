/*
 * Shows dialog 2 for an item using only its own title and description. It closes dialog 3, clears
 * the pending track and task first, then blanks the tag and stream fields so nothing from an
 * earlier track remains.
 */
package com.mivorio.dev315366.app339857;

final class Radio57089ShowTrackInfoTask implements Runnable {
    Radio57089ShowTrackInfoTask(Radio57089 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.clearPendingTrack();
        radio.clearTrackInfoTask();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.resetTrackInfoScroll();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio57089 radio;

    final AudioItem item;
}
