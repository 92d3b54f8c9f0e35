/*
 * Shows the track-info dialog for an item without fetched metadata. It first removes dialog id 3
 * and clears the pending track and task. It then takes the title and description from the item,
 * empties the other fields, resets the scroll and opens dialog id 2.
 */
package com.mivorio.dev315366.app339857;

final class TrackStartRunnable implements Runnable {

   final Radio57095 radio;
   final AudioItem item;


   TrackStartRunnable(Radio57095 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void run() {
      this.radio.removeDialog(3);
      Radio57095.clearPendingTrack(this.radio);
      Radio57095.clearTrackInfoTask(this.radio);
      this.radio.trackInfoTitle = this.item.getTitle();
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoDescription = this.item.getDescription();
      Radio57095.resetTrackInfoScroll(this.radio);
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
   }
}
