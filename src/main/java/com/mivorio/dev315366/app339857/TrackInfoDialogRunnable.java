/*
 * Shows dialog 2 for a Radio57085 item with only its title and description, blanking artist,
 * album, year and shoutcast. Unlike the metadata callback, it clears the pending task before
 * filling the fields.
 */
package com.mivorio.dev315366.app339857;

final class TrackInfoDialogRunnable implements Runnable {
    final Radio57085 radio;
    final AudioItem item;

    TrackInfoDialogRunnable(Radio57085 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio57085.clearPendingTrack(radio);
        Radio57085.clearTrackInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio57085.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
