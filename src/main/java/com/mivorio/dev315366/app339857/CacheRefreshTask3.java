/*
 * Runs in the background to bring each playlist item's cache record in line with the cache
 * settings and the playback service, then refreshes the list if any record was written.
 * doInBackground walks the playlist of the shared Radio57103 and clears availability of cached
 * entries when caching is off or the file is gone. It also starts downloads for queued remote
 * items when auto-download is on, and sets play states from the service. It returns whether
 * anything changed, and onPostExecute uses that result to decide whether to call
 * notifyDataSetChanged on the UI thread.
 */
package com.mivorio.dev315366.app339857;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask {
    /**
     * The caller must assign this before execute, because the constructor leaves it null and every
     * step dereferences it.
     */
    Radio57103 radio;

    CacheRefreshTask3() {
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        // Stays false when the playlist or cache service is absent, so the adapter is not
        // refreshed.
        boolean changed = false;
        if (radio.playlist != null && radio.audioCacheService != null) {
            boolean cacheEnabled = CacheSettings.isCacheEnabled();
            boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
            if (radio.audioService != null) {
                boolean servicePlaysThis = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                // When the service plays a different playlist, the empty item is used, so no
                // playlist entry counts as current.
                AudioItem currentItem = servicePlaysThis ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                int index = 0;
                changed = false;
                // isCancelled is checked once per item, so a cancel stops the walk between items
                // and keeps any records already written.
                while (index < count && !isCancelled()) {
                    AudioItem item = radio.playlist.getItem(index);
                    if (item != null) {
                        String uri = item.getUri();
                        boolean isCurrent = AudioItem.isSameItem(item, currentItem);
                        if (radio.audioCacheService.contains(uri)) {
                            CacheItem cacheitem = radio.audioCacheService.getItem(uri);
                            if (cacheitem.isCached()) {
                                boolean keepAvailable;
                                // Availability is kept only when caching is on and the item has its
                                // file in the cache; otherwise it is cleared.
                                if (cacheEnabled && radio.isTrackCached(uri)) {
                                    keepAvailable = true;
                                } else {
                                    keepAvailable = false;
                                }
                                if (!keepAvailable) {
                                    radio.audioCacheService.setAvailable(uri, false);
                                    changed = true;
                                }
                            }
                            CacheState cachestate = cacheitem.getState();
                            // Auto-download starts only for queued items that are downloadable and
                            // not local.
                            if (autoDownload && cachestate == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getSource().isLocal()) {
                                    radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!servicePlaysThis || !isCurrent)) {
                                radio.audioCacheService.setStatus(uri, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // For the current item the record follows the service: STREAMING or
                        // PLAYING while it plays, PAUSED while it is paused, and unchanged
                        // otherwise. Each write marks changed even when the status is already the
                        // same, so the list refreshes on every pass while the item plays.
                        if (servicePlaysThis && isCurrent)
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(uri, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.audioCacheService.setStatus(uri, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(uri, CacheState.PAUSED);
                                changed = true;
                            }
                    }
                    index++;
                }
            } else {
                // Without a playback service only availability is reconciled, and play states are
                // left as they are.
                int count = radio.playlist.size();
                int index = 0;
                changed = false;
                while (index < count && !isCancelled()) {
                    AudioItem item = radio.playlist.getItem(index);
                    if (item != null) {
                        String uri = item.getUri();
                        if (radio.audioCacheService.contains(uri) && radio.audioCacheService.getItem(uri).isCached()) {
                            boolean keepAvailable;
                            if (cacheEnabled && radio.isTrackCached(uri)) {
                                keepAvailable = true;
                            } else {
                                keepAvailable = false;
                            }
                            if (!keepAvailable) {
                                radio.audioCacheService.setAvailable(uri, false);
                                changed = true;
                            }
                        }
                    }
                    index++;
                }
            }
        } else
        if (radio.playlist != null) {
            AudioCacheService audiocacheservice = radio.audioCacheService;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // Every path of doInBackground returns a Boolean, so this cast holds.
        Boolean changed = (Boolean) obj;
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter baseadapter = (BaseAdapter) radio.getListAdapter();
            if (baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
