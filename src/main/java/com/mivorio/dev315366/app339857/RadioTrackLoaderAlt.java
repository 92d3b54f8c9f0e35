/*
 * Opens the Radio57093 track info dialog with only the item's title and description. It first
 * removes dialog 3 and clears the pending track and task. It then blanks the artist, album, year
 * and stream fields, resets the scroll and shows dialog 2.
 */
package com.mivorio.dev315366.app339857;

final class RadioTrackLoaderAlt implements Runnable {
    final Radio57093 radio;
    final AudioItem item;
    RadioTrackLoaderAlt(Radio57093 owner, AudioItem audioItem) {
        radio = owner;
        item = audioItem;
    }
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
        return;
    }
}
