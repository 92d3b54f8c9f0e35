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

    Radio57087.access$4200(radio);

    // Here access$5000 runs before the fields are filled, unlike the metadata callback, where it
    // runs after.
    Radio57087.access$5000(radio);
    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    Radio57087.access$4600(radio);

    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }
}
