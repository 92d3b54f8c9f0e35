/*
 * Opens the track-info dialog for an item using only the item's own data. It removes dialog id 3
 * and clears the pending track and task, sets the title and description, blanks the artist, album,
 * year and status fields, resets the scroll, and then calls showDialog(2).
 */
package com.mivorio.dev315366.app339857;

final class TrackStartRunnable2 implements Runnable {

   final Radio57096 radio;
   final AudioItem item;


   TrackStartRunnable2(Radio57096 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void run() {
      this.radio.removeDialog(3);
      Radio57096.clearPendingTrack(this.radio);
      Radio57096.clearTrackInfoTask(this.radio);
      this.radio.trackInfoTitle = this.item.getTitle();
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoDescription = this.item.getDescription();
      Radio57096.resetTrackInfoScroll(this.radio);
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
   }
}
