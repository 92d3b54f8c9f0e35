/*
 * Background pass that aligns the cache service's entries with Radio57102's playlist. Entries the
 * cache knows lose their cached flag when caching is off or no copy is found. With auto-download
 * on, queued ones are downloaded, and PLAYING or STREAMING ones that are not the current track go
 * to STOPPED. The current track's state follows the audio service. The result says whether
 * anything changed, and onPostExecute redraws the list.
 */
package com.mivorio.dev315366.app339857;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio57102CacheSyncTask extends AsyncTask {
  /**
   * Has no constructor and must be set before execute; a null here throws at the first line of
   * doInBackground.
   */
  Radio57102 radio;

  // Brings the cache entries of the playlist in line with the cache settings and the playback state.
  @Override
  protected final Object doInBackground(Object[] params) {
    boolean changed;
    // Missing either the playlist or the cache service skips all work and reports no change.
    if (this.radio.playlist != null && this.radio.cacheService != null) {
      boolean cacheEnabled = CacheSettings.isCacheEnabled();
      boolean cache_keep_queued = CacheSettings.isAutoDownloadEnabled();

      if (this.radio.audioService != null) {
        // If the service holds a different playlist, currentItem is AudioItem.empty() and every
        // PLAYING or STREAMING entry is reset to STOPPED below.
        boolean isPlayingThisPlaylist = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
        AudioItem currentItem = isPlayingThisPlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();

        int count = this.radio.playlist.size();
        changed = false;

        // Checking isCancelled per item lets a cancel end the pass early; updates made so far
        // stay.
        for (int j = 0; (j < count) && (!isCancelled()); j++)
        {
          AudioItem audioItem = this.radio.playlist.getItem(j);

          if (audioItem != null) {
            String url = audioItem.getUri();
            boolean isCurrSelectedTrack = AudioItem.isSameItem(audioItem, currentItem);

            if (this.radio.cacheService.contains(url)) {
              CacheItem cacheItem = this.radio.cacheService.getItem(url);

              // The cached flag is cleared unless caching is enabled and hasCachedCopy returns true
              // for the url.
              if ((cacheItem.isCached()) && !((cacheEnabled) && (Radio57102.hasCachedCopy(this.radio, url)))) {
                this.radio.cacheService.setAvailable(url, false);
                changed = true;
              }

              CacheState cacheState = cacheItem.getState();

              // Downloads start only for downloadable items whose source is not local, and they do
              // not set changed.
              if ((cache_keep_queued) && (cacheState == CacheState.QUEUED)) {
                if ((audioItem.isDownloadable()) && (!audioItem.getSource().isLocal())) {
                  this.radio.cacheService.download(audioItem.getUri(), false, false);
                }
              }
              else if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) && ((!isPlayingThisPlaylist) || (!isCurrSelectedTrack)))
              {
                // E.g. when the service moves from track 4 to track 5, track 4's entry still reads
                // PLAYING and becomes STOPPED here.
                this.radio.cacheService.setStatus(url, CacheState.STOPPED);
                changed = true;
              }
            }

            // Set for the current track even without a cache entry: streaming gives STREAMING,
            // other playing gives PLAYING, paused gives PAUSED.
            if ((isPlayingThisPlaylist) && (isCurrSelectedTrack))
            {
              if (this.radio.audioService.isPlaying()) {
                if (this.radio.audioService.isStreaming()) {
                  this.radio.cacheService.setStatus(url, CacheState.STREAMING);
                  changed = true;
                }
                else {
                  this.radio.cacheService.setStatus(url, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (this.radio.audioService.isPaused()) {
                this.radio.cacheService.setStatus(url, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        // Without an audio service only the cached-flag check runs; no states are changed.
        int count = this.radio.playlist.size();
        changed = false;

        for (int j = 0; (j < count) && (!isCancelled()); j++)
        {
          AudioItem audioItem = this.radio.playlist.getItem(j);

          if (audioItem != null) {
            String url = audioItem.getUri();

            if ((this.radio.cacheService.contains(url)) && (this.radio.cacheService.getItem(url).isCached())
                && !((cacheEnabled) && (Radio57102.hasCachedCopy(this.radio, url)))) {
              this.radio.cacheService.setAvailable(url, false);
              changed = true;
            }
          }
        }
      }
    }
    else
    {
      if (this.radio.playlist != null) {
        AudioCacheService service = this.radio.cacheService;
      }
      changed = false;
    }

    return new Boolean(changed);
  }

  /**
   * A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no refresh follows a
   * cancel.
   */
  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object obj)
  {
    Boolean result = (Boolean)obj;

    if ((!isCancelled()) && (result.booleanValue())) {
      BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();

      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }
}
