/*
 * Handles fetched metadata for Radio57087. It removes dialog 3 and clears the pending track. It
 * sets title and description from the item, and artist, album and year from the result, using
 * empty strings when the result is null. Finally it flags track info as showing and opens dialog
 * 2.
 */
package com.mivorio.dev315366.app339857;

/**
 * Callback for updating the activity after background metadata fetch completes.
 */
final class MetadataCallbackRadio57087 implements TrackInfoListener
{
  final Radio57087 radio;
  final AudioItem item;

  MetadataCallbackRadio57087(Radio57087 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(final TrackInfo trackInfo)
  {
    radio.removeDialog(3);

    Radio57087.clearPendingTrack(radio);

    radio.trackInfoTitle = item.getTitle();

    if (trackInfo != null)
    {
      radio.trackInfoArtist = trackInfo.getArtist();
      radio.trackInfoAlbum = trackInfo.getAlbum();
      radio.trackInfoYear = trackInfo.getYear();
    }
    else
    {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }

    // Cleared so text left by an earlier stream-info result is not shown.
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();

    Radio57087.resetTrackInfoScroll(radio);

    radio.showingTrackInfo = true;
    Radio57087.clearTrackInfoTask(radio);
    radio.showDialog(2);
  }
}
