/*
 * Opens the Radio57092 track info dialog with only the item's title and description. It first
 * removes dialog 3 and clears the pending track and task. It then blanks the artist, album, year
 * and stream fields, resets the scroll and shows dialog 2.
 */
package com.mivorio.dev315366.app339857;

final class RadioTrackLoader implements Runnable {
    final Radio57092 radio;
    final AudioItem item;
    RadioTrackLoader(Radio57092 owner, AudioItem audioItem) {
        radio = owner;
        item = audioItem;
    }
    public final void run() {
        radio.removeDialog(3);
        Radio57092.clearPendingTrack(radio);
        Radio57092.clearTrackInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio57092.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        return;
    }
}
