/*
 * Background task that walks the Radio57093 screen's playlist and brings each track's cache record
 * in line with the cache settings, the track files and the player service. doInBackground returns
 * a Boolean that is true if any record changed, and onPostExecute then refreshes the list adapter
 * on the UI thread. The radio field must be assigned before execute, because the constructor
 * leaves it null.
 */
package com.mivorio.dev315366.app339857;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskAlt extends AsyncTask {
    Radio57093 radio;
    CacheRefreshTaskAlt() { }
    // Brings the cache states of the playlist items in line with the player; returns whether anything changed.
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // With no playlist or no cache service, nothing is touched and the result is false.
        if (this.radio.playlist != null && this.radio.audioCacheService != null) {
            boolean cachingEnabled = CacheSettings.isCacheEnabled();
            boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
            if (this.radio.audioService != null) {
                // Player state is applied only when the service holds this same playlist.
                // Otherwise AudioItem.empty() is used as the current item, and the samePlaylist
                // checks below stop any entry from being marked as current.
                boolean samePlaylist = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.radio.playlist.size();
                changed = false;
                // Cancellation is checked before each item, so a cancelled run stops early and
                // keeps the changes made so far.
                for (int i = 0; i < size && !this.isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrent = AudioItem.isSameItem(item, currentItem);
                        if (this.radio.audioCacheService.contains(url)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(url);
                            // A download flag is kept only while caching is enabled and this track's
                            // file exists; otherwise it is cleared.
                            if (cacheItem.isCached() && !(cachingEnabled && this.radio.isTrackCached(url))) {
                                this.radio.audioCacheService.setAvailable(url, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // With auto-download on, a queued track is sent for download only if
                            // it is downloadable and not local; other queued tracks stay queued
                            // and count as no change.
                            if (autoDownload && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getSource().isLocal()) {
                                    this.radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                // Reached for a PLAYING or STREAMING mark on a track that is not
                                // the player's current one, so the stale mark is reset.
                                this.radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item is then marked from the live player: STREAMING or
                        // PLAYING while playing, PAUSED when paused, and unchanged in any other
                        // player state. Because changed is set even when the mark was already
                        // right, a run reports a change whenever the current item is playing or
                        // paused.
                        if (samePlaylist && isCurrent) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.radio.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a player service, only the download flags are reconciled and play states
                // stay as they are.
                int size = this.radio.playlist.size();
                changed = false;
                for (int i = 0; i < size && !this.isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (this.radio.audioCacheService.contains(url) && this.radio.audioCacheService.getItem(url).isCached()
                                && !(cachingEnabled && this.radio.isTrackCached(url))) {
                            this.radio.audioCacheService.setAvailable(url, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            changed = false;
        }
        // Boxed so that AsyncTask can hand the result to onPostExecute as an Object.
        return new Boolean(changed);
    }
    protected final void onCancelled() {
        return;
    }
    protected final void onPostExecute(Object result) {
        if ((!this.isCancelled()) && (((Boolean) result).booleanValue())) {
            BaseAdapter listAdapter = ((BaseAdapter) this.radio.getListAdapter());
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
        return;
    }
}
