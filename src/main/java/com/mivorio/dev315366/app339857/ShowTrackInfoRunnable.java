package com.mivorio.dev315366.app339857;

/**
 * Shows dialog 2 with only the title and path. All other fields are blank.
 */
final class ShowTrackInfoRunnable implements Runnable
{
  final Radio57087 radio;
  final AudioItem item;

  ShowTrackInfoRunnable(Radio57087 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  public final void run()
  {
    radio.removeDialog(3);

    Radio57087.clearPendingTrack(radio);

    // Here clearTrackInfoTask runs before the fields are filled, unlike the metadata callback, where it
    // runs after.
    Radio57087.clearTrackInfoTask(radio);
    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    Radio57087.resetTrackInfoScroll(radio);

    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }
}
