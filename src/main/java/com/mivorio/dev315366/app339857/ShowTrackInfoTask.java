package com.mivorio.dev315366.app339857;

/**
 * Shows dialog 2 with only the title and path filled in. Artist, album, year and shoutcast are
 * left blank.
 */
final class ShowTrackInfoTask implements Runnable
{
  final Radio57086 radio;
  final AudioItem item;

  ShowTrackInfoTask(Radio57086 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  public final void run()
  {
    radio.removeDialog(3);

    Radio57086.clearPendingTrack(radio);

    // Here clearTrackInfoTask runs before the fields are set, unlike the metadata callbacks, where it
    // runs after.
    Radio57086.clearTrackInfoTask(radio);
    radio.trackTitle = item.getTitle();
    radio.trackArtist = "";
    radio.trackAlbum = "";
    radio.trackYear = "";
    radio.trackShoutcast = "";
    radio.trackPath = item.getDescription();
    Radio57086.resetTrackInfoScroll(radio);

    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }
}
