/*
 * Clears dialog 3, the pending track and the track info task. It then fills the radio's track info
 * from the item alone, with its title and description and with artist, album, year and stream text
 * blanked, and shows dialog 2.
 */
package com.mivorio.dev315366.app339857;

final class Radio57102ResetTrackRunnable implements Runnable {
  final Radio57102 radio;
  final AudioItem item;

  Radio57102ResetTrackRunnable(Radio57102 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.radio.removeDialog(3);
    Radio57102.clearPendingTrack(this.radio);
    Radio57102.clearTrackInfoTask(this.radio);

    this.radio.trackInfoTitle = this.item.getTitle();
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    Radio57102.resetTrackInfoScroll(this.radio);
    this.radio.showingTrackInfo = true;

    this.radio.showDialog(2);
  }
}
