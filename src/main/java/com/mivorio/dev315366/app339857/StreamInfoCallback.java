/*
 * Handles a stream-status answer for one AudioItem on Radio57095. It closes progress dialog 3,
 * fills the track-info fields from the StreamInfo or from the item alone, and opens dialog 2. The
 * pending track, scroll offset and task are reset through Radio57095's static helpers, so the next
 * lookup starts clean.
 */
package com.mivorio.dev315366.app339857;

final class StreamInfoCallback implements StreamInfoListener {

   final Radio57095 radio;
   final AudioItem item;


   StreamInfoCallback(Radio57095 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onStreamInfo(StreamInfo info) {
      this.radio.removeDialog(3);
      Radio57095.clearPendingTrack(this.radio);
      // The shared empty instance (no answer from the server) shows only the title.
      if(info != null && info != StreamInfo.empty()) {
         String separator = System.getProperty("line.separator");
         // The current song goes under the title after a blank line.
         this.radio.trackInfoTitle = info.getSongTitle().length() > 0
               ? this.item.getTitle() + separator + separator + info.getSongTitle() : this.item.getTitle();
         // Five lines: status (any nonzero value reads online), current with unique listeners,
         // peak, maximum and bitrate, each from a formatted string resource.
         this.radio.trackInfoShoutcast = this.radio.getString(info.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
               + separator + this.radio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners())
               + separator + this.radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners())
               + separator + this.radio.getString(R.string.metadata_max_listeners, info.getMaxListeners())
               + separator + this.radio.getString(R.string.metadata_bitrate, info.getBitrate());
      } else {
         this.radio.trackInfoTitle = this.item.getTitle();
         this.radio.trackInfoShoutcast = "";
      }

      // Cleared on both branches, since stream status carries no artist, album or year.
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
      this.radio.trackInfoDescription = this.item.getDescription();
      Radio57095.resetTrackInfoScroll(this.radio);
      this.radio.showingTrackInfo = true;
      Radio57095.clearTrackInfoTask(this.radio);
      this.radio.showDialog(2);
   }
}
