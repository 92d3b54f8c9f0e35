/*
 * Background pass that reconciles the cache service's entry for each playlist item with storage
 * and playback state. doInBackground reads radio.playlist, radio.audioCacheService and
 * radio.audioService, updates entries through the cache service, and returns whether anything
 * changed; onPostExecute then refreshes the list adapter on the UI thread, but only for a true
 * result on an uncancelled task.
 */
package com.mivorio.dev315366.app339857;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio57089CacheUpdateTask extends AsyncTask {

    // Brings the cache flags and states of the playlist items in line with the playback service.
    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // Without a playlist or cache service there is nothing to reconcile, so the result is
        // false.
        if (radio.playlist != null && radio.audioCacheService != null) {
            boolean cacheAvailable = CacheSettings.isStorageAvailable();
            boolean cacheWritable = CacheSettings.isStorageWritable();
            // With a playback service, states are reconciled as well; without one, only stale
            // cached flags are cleared.
            if (radio.audioService != null) {
                boolean ownPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                // isCurrent only matters when ownPlaylist is true, since both later tests pair it
                // with ownPlaylist.
                AudioItem currentItem = ownPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                changed = false;
                // isCancelled is checked per item, so a cancel stops the pass midway and keeps
                // changes already made.
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem item = radio.playlist.getItem(index);
                    if (item != null) {
                        // An item's URI is its cache key.
                        String key = item.getUri();
                        boolean isCurrent = AudioItem.isSameItem(item, currentItem);
                        if (radio.audioCacheService.contains(key)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(key);
                            // A cached flag survives only while the cache is available and the key's
                            // file exists. Every other entry loses it.
                            if (cacheItem.isCached() && !(cacheAvailable && radio.isCached(key))) {
                                radio.audioCacheService.setAvailable(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // QUEUED entries start downloading only while storage is writable;
                            // when it isn't, a QUEUED entry falls to the next test and stays as it
                            // is.
                            if (cacheWritable && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getSource().isLocal()) {
                                    // Starting a download does not set changed, so it alone
                                    // triggers no list refresh.
                                    radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                                    && (!ownPlaylist || !isCurrent)) {
                                radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs even when the key has no cache entry, and a current item that
                        // is neither playing nor paused keeps its state.
                        if (ownPlaylist && isCurrent) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                int count = radio.playlist.size();
                changed = false;
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem item = radio.playlist.getItem(index);
                    if (item != null) {
                        String key = item.getUri();
                        if (radio.audioCacheService.contains(key) && radio.audioCacheService.getItem(key).isCached()
                                && !(cacheAvailable && radio.isCached(key))) {
                            radio.audioCacheService.setAvailable(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // changed is unboxed here; a cancelled task never refreshes the list, even if it made
        // changes before stopping.
        if ((!isCancelled()) && (changed)) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Has no constructor assignment; it must be set before execute, as doInBackground reads it
     * without a null check.
     */
    Radio57089 radio;
}
