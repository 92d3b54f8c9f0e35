/*
 * Fills the track-info fields from fetched stream info and shows dialog 2. It first removes dialog
 * 3 and clears the pending track. A usable result appends the current song to the title and builds
 * a multi-line summary of status, listener counts, peak, maximum and bitrate. A null or empty
 * result leaves only the item title and no summary. Artist, album and year are blanked either way,
 * and the description comes from the item.
 */
package com.mivorio.dev315366.app339857;

/**
 * Callback for updating the activity after background stream info fetch completes.
 */
final class ShoutcastInfoCallbackRadio57087 implements StreamInfoListener
{
  final Radio57087 radio;
  final AudioItem item;

  ShoutcastInfoCallbackRadio57087(Radio57087 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onStreamInfo(final StreamInfo shoutcastInfo)
  {
    radio.removeDialog(3);

    Radio57087.clearPendingTrack(radio);

    // StreamInfo.empty() is compared by reference, so only that exact instance counts as empty
    // here.
    if (shoutcastInfo != null && shoutcastInfo != StreamInfo.empty())
    {
      String lineSeparator = System.getProperty("line.separator");

      if (shoutcastInfo.getSongTitle().length() > 0)
      {
        // The song follows a blank line. For example, "Station" + sep + sep + "Song" shows the
        // station name, an empty line, then the song.
        radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + shoutcastInfo.getSongTitle();
      }
      else
      {
        radio.trackInfoTitle = item.getTitle();
      }

      StringBuilder sb = new StringBuilder();


      if (shoutcastInfo.getStatus() != 0)
      {
        sb.append(radio.getString(R.string.metadata_status_online));
      }
      else
      {
        sb.append(radio.getString(R.string.metadata_status_offline));
      }
      sb.append(lineSeparator);

      sb.append(radio.getString(R.string.metadata_current_listeners, shoutcastInfo.getCurrentListeners(), shoutcastInfo.getUniqueListeners()));
      sb.append(lineSeparator);
      sb.append(radio.getString(R.string.metadata_peak_listeners, shoutcastInfo.getPeakListeners()));
      sb.append(lineSeparator);
      sb.append(radio.getString(R.string.metadata_max_listeners, shoutcastInfo.getMaxListeners()));
      sb.append(lineSeparator);
      sb.append(radio.getString(R.string.metadata_bitrate, shoutcastInfo.getBitrate()));

      radio.trackInfoShoutcast = sb.toString();
    }
    else
    {
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoShoutcast = "";
    }

    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoDescription = item.getDescription();

    Radio57087.resetTrackInfoScroll(radio);

    radio.showingTrackInfo = true;
    Radio57087.clearTrackInfoTask(radio);
    radio.showDialog(2);
  }
}
