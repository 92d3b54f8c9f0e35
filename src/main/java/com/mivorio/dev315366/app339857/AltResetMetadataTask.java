/*
 * Resets Radio57101's track-info fields to what the AudioItem alone provides: its title and
 * description, with artist, album, year and stream status blank. It removes dialog 3 and shows
 * dialog 2. Unlike the info callbacks, it clears the task before writing the fields.
 */
package com.mivorio.dev315366.app339857;

final class AltResetMetadataTask implements Runnable {
    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio57101.clearPendingTrack(radio);
        Radio57101.clearTrackInfoTask(radio);
        radio.trackTitle = item.getTitle();
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDescription();
        Radio57101.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

AltResetMetadataTask(Radio57101 outer, AudioItem audioItem) {
        radio = outer;
        item = audioItem;
    }

    final Radio57101 radio;

    final AudioItem item;
}
