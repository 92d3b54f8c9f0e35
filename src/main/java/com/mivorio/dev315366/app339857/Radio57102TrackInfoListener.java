/*
 * Receives track details for one item. It removes dialog 3 and clears the pending track, then sets
 * the title and description from the item and artist, album and year from the TrackInfo. Stream
 * text is always blank, and it shows dialog 2 after clearing the task.
 */
package com.mivorio.dev315366.app339857;

final class Radio57102TrackInfoListener implements TrackInfoListener {
  final Radio57102 radio;
  final AudioItem item;

  Radio57102TrackInfoListener(Radio57102 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.radio.removeDialog(3);

    Radio57102.clearPendingTrack(this.radio);

    this.radio.trackInfoTitle = this.item.getTitle();

    // A null TrackInfo blanks artist, album and year so earlier values do not remain.
    if (trackInfo != null) {
      this.radio.trackInfoArtist = trackInfo.getArtist();
      this.radio.trackInfoAlbum = trackInfo.getAlbum();
      this.radio.trackInfoYear = trackInfo.getYear();
    }
    else {
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
    }

    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    Radio57102.resetTrackInfoScroll(this.radio);
    this.radio.showingTrackInfo = true;

    Radio57102.clearTrackInfoTask(this.radio);

    this.radio.showDialog(2);
  }
}
