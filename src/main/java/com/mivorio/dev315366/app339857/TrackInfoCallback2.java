package com.mivorio.dev315366.app339857;

final class TrackInfoCallback2 implements TrackInfoListener {

   final Radio57095 radio;
   final AudioItem item;


   TrackInfoCallback2(Radio57095 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      // Replace the loading dialog with the track info dialog.
      this.radio.removeDialog(3);
      Radio57095.clearPendingTrack(this.radio);
      this.radio.trackInfoTitle = this.item.getTitle();
      // A null result still opens the dialog, with artist, album and year set to empty strings
      // rather than null.
      if(info != null) {
         this.radio.trackInfoArtist = info.getArtist();
         this.radio.trackInfoAlbum = info.getAlbum();
         this.radio.trackInfoYear = info.getYear();
      } else {
         this.radio.trackInfoArtist = "";
         this.radio.trackInfoAlbum = "";
         this.radio.trackInfoYear = "";
      }

      // Track info carries no stream status, so any earlier value is cleared.
      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoDescription = this.item.getDescription();
      Radio57095.resetTrackInfoScroll(this.radio);
      this.radio.showingTrackInfo = true;
      Radio57095.clearTrackInfoTask(this.radio);
      this.radio.showDialog(2);
   }
}
