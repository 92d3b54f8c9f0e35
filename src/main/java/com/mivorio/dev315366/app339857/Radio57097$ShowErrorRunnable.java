/*
 * Clears the pending lookup state and fills the track-info fields with the item's title and
 * description, leaving every tag blank. It then opens dialog 2 in place of progress dialog 3.
 */
package com.mivorio.dev315366.app339857;

/**
 * Shows the track-info dialog from the item alone when its tags cannot be read.
 */
final class Radio57097$ShowErrorRunnable implements Runnable {
    final Radio57097 radio;
    final AudioItem item;

    Radio57097$ShowErrorRunnable(Radio57097 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Zero makes the restore in Radio57097$ScrollToBottomRunnable start at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
