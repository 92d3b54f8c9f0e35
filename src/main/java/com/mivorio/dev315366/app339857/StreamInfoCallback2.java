/*
 * Builds the track-info title and a multi-line status summary from a stream's status reply and the
 * clicked item. It stores them on the radio activity, then removes dialog id 3 and opens dialog id
 * 2.
 */
package com.mivorio.dev315366.app339857;

final class StreamInfoCallback2 implements StreamInfoListener {

   final Radio57096 radio;
   final AudioItem item;


   StreamInfoCallback2(Radio57096 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onStreamInfo(StreamInfo info) {
      this.radio.removeDialog(3);
      Radio57096.clearPendingTrack(this.radio);
      // A null reply and the shared StreamInfo.empty() instance, compared by identity, both fall
      // back to the item title alone with an empty summary.
      if(info != null && info != StreamInfo.empty()) {
         String separator = System.getProperty("line.separator");
         // For example, item title Station and song title Song give Station, a blank line, then
         // Song.
         if(info.getSongTitle().length() > 0) {
            this.radio.trackInfoTitle = this.item.getTitle() + separator + separator + info.getSongTitle();
         } else {
            this.radio.trackInfoTitle = this.item.getTitle();
         }

         StringBuilder status = new StringBuilder();
         Radio57096 owner = this.radio;
         int statusText;
         // Any nonzero status selects the online string; only 0 selects offline.
         if(info.getStatus() != 0) {
            statusText = R.string.metadata_status_online;
         } else {
            statusText = R.string.metadata_status_offline;
         }

         // The summary has five lines: status, current and unique listeners, peak, maximum, then
         // bitrate. There is no separator after the last line.
         StringBuilder details = status.append(owner.getString(statusText)).append(separator).append(this.radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())})).append(separator).append(this.radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(info.getPeakListeners())})).append(separator).append(this.radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(info.getMaxListeners())})).append(separator);
         Radio57096 target = this.radio;
         Object[] bitrateArgs = new Object[1];
         int bitrate = info.getBitrate();
         Integer bitrateValue = Integer.valueOf(bitrate);
         bitrateArgs[0] = bitrateValue;
         StringBuilder full = details.append(target.getString(R.string.metadata_bitrate, bitrateArgs));
         String statusInfo = full.toString();
         this.radio.trackInfoShoutcast = statusInfo;
      } else {
         this.radio.trackInfoTitle = this.item.getTitle();
         this.radio.trackInfoShoutcast = "";
      }

      // Stream info has no track fields, so artist, album and year are always cleared.
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
      this.radio.trackInfoDescription = this.item.getDescription();
      // Every field is assigned, and the task reference cleared, before showDialog(2) is called.
      Radio57096.resetTrackInfoScroll(this.radio);
      this.radio.showingTrackInfo = true;
      Radio57096.clearTrackInfoTask(this.radio);
      this.radio.showDialog(2);
   }
}
