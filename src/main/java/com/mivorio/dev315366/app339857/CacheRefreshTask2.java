/*
 * Runs a background pass over a Radio57100 playlist that updates AudioCacheService entries. For
 * each item that has a cache entry, it marks a downloaded copy unavailable when no usable copy
 * exists. When a service is bound, it also starts queued downloads and stops entries still flagged
 * as playing or streaming that are no longer current. The current item of a matching service
 * playlist is then set to STREAMING, PLAYING or PAUSED. The result says whether anything changed,
 * and onPostExecute refreshes the list only then.
 */
package com.mivorio.dev315366.app339857;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with the current playback state.
final class CacheRefreshTask2 extends AsyncTask {
    /**
     * The screen whose playlist, services and adapter the task uses. It must be non-null before
     * the task executes.
     */
    Radio57100 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean updated = false;
        // Without both a playlist and a cache service there is nothing to compare, so the task
        // reports false and the list is not refreshed.
        if (radio.playlist == null || radio.audioCacheService == null) {
            if (radio.playlist != null) {
                AudioCacheService audiocacheservice = radio.audioCacheService;
            }
            return new Boolean(false);
        }
        // Both settings are read once per run, so a change during the loop takes effect only on
        // the next run.
        boolean cacheEnabled = CacheSettings.isCacheEnabled();
        boolean downloadQueued = CacheSettings.isAutoDownloadEnabled();
        if (radio.audioService != null) {
            boolean playlistSame = radio.playlist.matches(radio.audioService.getPlaylist());
            // When the playlists differ, the stop rule below stops every playing or streaming
            // entry, and the status block after it never runs, because both test playlistSame.
            AudioItem currentItem = playlistSame ? radio.audioService.getCurrentItem() : AudioItem.empty();
            int count = radio.playlist.size();
            // Cancellation is checked before each item, so a cancel stops the pass between items,
            // and entries already changed stay changed.
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem audioitem = radio.playlist.getItem(i);
                if (audioitem != null) {
                    String path = audioitem.getUri();
                    boolean isSameItem = AudioItem.isSameItem(audioitem, currentItem);
                    if (radio.audioCacheService.contains(path)) {
                        CacheItem cacheItem = radio.audioCacheService.getItem(path);
                        // Downloaded entries are marked unavailable unless caching is enabled and
                        // hasCachedCopy accepts the path.
                        if (cacheItem.isCached() &&
                                !(cacheEnabled && Radio57100.hasCachedCopy(radio, path))) {
                            radio.audioCacheService.setAvailable(path, false);
                            updated = true;
                        }
                        CacheState cacheState = cacheItem.getState();
                        // A queued entry is downloaded only when auto-download is on, the item is
                        // downloadable and its source is not local. The two false flags are passed
                        // as given.
                        if (downloadQueued && cacheState == CacheState.QUEUED) {
                            if (audioitem.isDownloadable() && !audioitem.getSource().isLocal()) {
                                radio.audioCacheService.download(audioitem.getUri(), false, false);
                            }
                        } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                            if (!playlistSame || !isSameItem) {
                                radio.audioCacheService.setStatus(path, CacheState.STOPPED);
                                updated = true;
                            }
                        }
                    }
                    // This block is outside the contains check, so it runs for the current item
                    // whether or not the cache service already holds its path.
                    if (playlistSame && isSameItem) {
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.audioCacheService.setStatus(path, CacheState.STREAMING);
                                updated = true;
                            } else {
                                radio.audioCacheService.setStatus(path, CacheState.PLAYING);
                                updated = true;
                            }
                        } else if (radio.audioService.isPaused()) {
                            radio.audioCacheService.setStatus(path, CacheState.PAUSED);
                            updated = true;
                        }
                    }
                }
            }
        } else {
            // With no AudioService bound, only availability is checked: no downloads start and no
            // statuses change.
            int count = radio.playlist.size();
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem audioitem = radio.playlist.getItem(i);
                if (audioitem != null) {
                    String path = audioitem.getUri();
                    if (radio.audioCacheService.contains(path)) {
                        CacheItem cacheItem = radio.audioCacheService.getItem(path);
                        if (cacheItem.isCached() &&
                                !(cacheEnabled && Radio57100.hasCachedCopy(radio, path))) {
                            radio.audioCacheService.setAvailable(path, false);
                            updated = true;
                        }
                    }
                }
            }
        }
        return new Boolean(updated);
    }

    @Override
    protected final void onCancelled() {}

    @Override
    protected final void onPostExecute(Object updatedObj) {
        Boolean updated = (Boolean) updatedObj;
        // A cancelled task or an unchanged result skips notifyDataSetChanged.
        if (!isCancelled() && updated) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }
}
