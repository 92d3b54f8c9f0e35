/*
 * Receives stream metadata for one item on Radio57103. It removes dialog 3, clears the pending
 * track and fills the track info fields from the item and the StreamInfo. It then clears the track
 * info task and shows dialog 2, after every field is set.
 */
package com.mivorio.dev315366.app339857;

final class Radio57103MetadataLoadListener implements StreamInfoListener {
  final Radio57103 radio;
  final AudioItem item;

  Radio57103MetadataLoadListener(Radio57103 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onStreamInfo(StreamInfo streamInfo)
  {
    this.radio.removeDialog(3);

    Radio57103.clearPendingTrack(this.radio);

    // Both null and the StreamInfo.empty() instance, checked by identity, leave only the item
    // title and blank stream text.
    if ((streamInfo == null) || (streamInfo == StreamInfo.empty())) {
      this.radio.trackInfoTitle = this.item.getTitle();
      this.radio.trackInfoShoutcast = "";
    }
    else {
      String separator = System.getProperty("line.separator");

      if (streamInfo.getSongTitle().length() > 0) {
        // E.g. item title Station A with song Song B becomes Station A, an empty line, then Song
        // B, joined by the platform separator.
        this.radio.trackInfoTitle = (this.item.getTitle() + separator + separator + streamInfo.getSongTitle());
      }
      else {
        this.radio.trackInfoTitle = this.item.getTitle();
      }

      // Five separator-joined lines: offline if getStatus() is 0, else online, then current and
      // unique listeners, peak listeners, maximum listeners and bitrate.
      this.radio.trackInfoShoutcast = (((streamInfo.getStatus() == 0) ? this.radio.getString(R.string.metadata_status_offline) : this.radio.getString(R.string.metadata_status_online)) + separator + this.radio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners()) }) + separator + this.radio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(streamInfo.getPeakListeners()) }) + separator + this.radio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(streamInfo.getMaxListeners()) }) + separator + this.radio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(streamInfo.getBitrate()) }));
    }

    // Blanked so an earlier lookup's values do not carry over.
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    Radio57103.resetTrackInfoScroll(this.radio);
    this.radio.showingTrackInfo = true;

    Radio57103.clearTrackInfoTask(this.radio);

    this.radio.showDialog(2);
  }
}
