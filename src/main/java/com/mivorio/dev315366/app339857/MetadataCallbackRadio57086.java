/*
 * Fills the activity's track-info fields from fetched metadata and shows dialog 2. It first
 * removes dialog 3 and clears the pending track. It then takes the title and path from the item,
 * and artist, album and year from the result, or empty strings when the result is null.
 */
package com.mivorio.dev315366.app339857;

/**
 * Callback for updating the activity after background metadata fetch completes.
 */
final class MetadataCallbackRadio57086 implements TrackInfoListener
{
  final Radio57086 radio;
  final AudioItem item;

  MetadataCallbackRadio57086(Radio57086 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(final TrackInfo trackInfo)
  {
    radio.removeDialog(3);

    Radio57086.clearPendingTrack(radio);

    radio.trackTitle = item.getTitle();

    if (trackInfo != null)
    {
      radio.trackArtist = trackInfo.getArtist();
      radio.trackAlbum = trackInfo.getAlbum();
      radio.trackYear = trackInfo.getYear();
    }
    else
    {
      radio.trackArtist = "";
      radio.trackAlbum = "";
      radio.trackYear = "";
    }

    // Cleared so no stream-info text from an earlier lookup appears.
    radio.trackShoutcast = "";
    radio.trackPath = item.getDescription();

    Radio57086.resetTrackInfoScroll(radio);

    radio.showingTrackInfo = true;
    Radio57086.clearTrackInfoTask(radio);
    radio.showDialog(2);
  }
}
