/*
 * Resets Radio57100's track-info fields to what the AudioItem alone provides: its title and
 * description, with artist, album, year and stream status blank. It removes dialog 3 and shows
 * dialog 2. Unlike the info callbacks, it clears the task before writing the fields.
 */
package com.mivorio.dev315366.app339857;

final class ResetMetadataTask implements Runnable {
    ResetMetadataTask(Radio57100 outer, AudioItem audioItem) {
        radio = outer;
        item = audioItem;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio57100.clearPendingTrack(radio);
        Radio57100.clearTrackInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio57100.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio57100 radio;
    final AudioItem item;
}
