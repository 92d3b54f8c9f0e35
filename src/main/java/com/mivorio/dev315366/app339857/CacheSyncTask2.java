/*
 * Reconciles the cache entries of the radio's playlist items with the cache settings, the copies
 * actually held and the playback service. doInBackground runs off the UI thread, updates
 * audioCacheService item by item and reports whether anything changed. onPostExecute then
 * refreshes the list adapter on the UI thread.
 */
package com.mivorio.dev315366.app339857;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask {

   /**
    * doInBackground reads this at once without a null check, so it has to be assigned before the
    * task is executed.
    */
   Radio57095 radio;


   // Brings the cache states of the playlist items in line with the cached files and the player.
   @Override
   protected final Object doInBackground(Object ... params) {
      boolean changed;
      // Without a playlist or a cache service nothing is checked, the result is false and the
      // adapter is left alone.
      if(this.radio.playlist != null && this.radio.audioCacheService != null) {
         boolean cachingEnabled = CacheSettings.isCacheEnabled();
         boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
         if(this.radio.audioService != null) {
            // When the player holds another playlist, currentItem is AudioItem.empty(), and
            // isCurrent is only ever used together with isCurrentPlaylist.
            boolean isCurrentPlaylist = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
            AudioItem currentItem;
            if(isCurrentPlaylist) {
               currentItem = this.radio.audioService.getCurrentItem();
            } else {
               currentItem = AudioItem.empty();
            }

            int count = this.radio.playlist.size();
            int index = 0;
            changed = false;

            // Cancellation is checked before each item, so a cancelled task stops partway and
            // returns the flag it had reached.
            while(index < count && !this.isCancelled()) {
               AudioItem item = this.radio.playlist.getItem(index);
               if(item != null) {
                  String url = item.getUri();
                  boolean isCurrent = AudioItem.isSameItem(item, currentItem);
                  if(this.radio.audioCacheService.contains(url)) {
                     CacheItem cacheItem = this.radio.audioCacheService.getItem(url);
                     // A cached entry is marked unavailable when caching is off or hasCachedCopy
                     // finds no copy for its URL.
                     if(cacheItem.isCached() && (!cachingEnabled || !Radio57095.hasCachedCopy(this.radio, url))) {
                        this.radio.audioCacheService.setAvailable(url, false);
                        changed = true;
                     }

                     CacheState state = cacheItem.getState();
                     // Starting a queued download does not set changed; only availability and
                     // status updates lead to an adapter refresh.
                     if(autoDownload && state == CacheState.QUEUED) {
                        if(item.isDownloadable() && !item.getSource().isLocal()) {
                           this.radio.audioCacheService.download(item.getUri(), false, false);
                        }
                     } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrent)) {
                        this.radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // The current item's status is written on every pass while the player plays or
                  // pauses, so changed is true on each such run even if the status was already
                  // right.
                  if(isCurrentPlaylist && isCurrent) {
                     if(this.radio.audioService.isPlaying()) {
                        if(this.radio.audioService.isStreaming()) {
                           this.radio.audioCacheService.setStatus(url, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.radio.audioCacheService.setStatus(url, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if(this.radio.audioService.isPaused()) {
                        this.radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }

               ++index;
            }
         } else {
            // With no playback service only the availability check runs and no statuses change.
            int count = this.radio.playlist.size();
            int index = 0;
            changed = false;

            while(index < count && !this.isCancelled()) {
               AudioItem item = this.radio.playlist.getItem(index);
               if(item != null) {
                  String url = item.getUri();
                  if(this.radio.audioCacheService.contains(url)) {
                     CacheItem cacheItem = this.radio.audioCacheService.getItem(url);
                     if(cacheItem.isCached() && (!cachingEnabled || !Radio57095.hasCachedCopy(this.radio, url))) {
                        this.radio.audioCacheService.setAvailable(url, false);
                        changed = true;
                     }
                  }
               }

               ++index;
            }
         }
      } else {
         if(this.radio.playlist != null) {
            AudioCacheService cacheService = this.radio.audioCacheService;
         }

         changed = false;
      }

      return new Boolean(changed);
   }

   @Override
   protected final void onCancelled() {}

   @Override
   protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean)result;
      // This is skipped when the task was cancelled or nothing changed. The list adapter is cast
      // to BaseAdapter and notified only when it is non-null.
      if(!this.isCancelled() && changed.booleanValue()) {
         BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }

   }
}
