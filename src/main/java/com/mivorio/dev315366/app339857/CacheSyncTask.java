/*
 * Brings the cache service's entries for Radio57085's playlist in line with the cache settings and
 * with what the playback service reports. It runs off the UI thread, marking cached entries
 * unavailable, queuing downloads for QUEUED items when auto-download is on, and setting PLAYING,
 * STREAMING, PAUSED or STOPPED statuses. doInBackground returns whether anything changed, and
 * onPostExecute refreshes the list adapter only in that case and only if the task was not
 * cancelled. Without a playback service, only the availability pass runs.
 */
package com.mivorio.dev315366.app339857;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheSyncTask extends AsyncTask {
    /**
     * Must be set before the task executes, since doInBackground dereferences it on the background
     * thread.
     */
    Radio57085 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean listChanged;
        // Both the playlist and the cache service are required; otherwise the task reports no
        // change.
        if (radio.playlist != null && radio.audioCacheService != null) {
            boolean clearCache = CacheSettings.isCacheEnabled();
            boolean downloadAll = CacheSettings.isAutoDownloadEnabled();
            if (radio.audioService != null) {
                boolean isCurrentPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                // When another playlist is playing, the empty item is used, so isMatchingTrack
                // cannot be true for any entry of this playlist.
                AudioItem audioItem = isCurrentPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int playlistSize = radio.playlist.size();
                listChanged = false;
                // Checks for cancellation on each item, so a cancelled run stops early and keeps
                // the changes it has already made.
                for (int playlistIndex = 0; playlistIndex < playlistSize && !this.isCancelled(); playlistIndex++) {
                    AudioItem item = radio.playlist.getItem(playlistIndex);
                    if (item != null) {
                        String source = item.getUri();
                        boolean isMatchingTrack = AudioItem.isSameItem(item, audioItem);
                        if (radio.audioCacheService.contains(source)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(source);
                            // An available entry is marked unavailable unless caching is enabled
                            // and hasCachedCopy returns true for its source.
                            if (cacheItem.isCached() && !(clearCache && Radio57085.hasCachedCopy(radio, source))) {
                                radio.audioCacheService.setAvailable(source, false);
                                listChanged = true;
                            }

                            CacheState currentState = cacheItem.getState();
                            // The else-if keeps a QUEUED entry out of the STOPPED reset; its
                            // download is requested only for downloadable items whose source is
                            // not local.
                            if (downloadAll && currentState == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getSource().isLocal()) {
                                    radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((currentState == CacheState.PLAYING || currentState == CacheState.STREAMING)
                                    && (!isCurrentPlaylist || !isMatchingTrack)) {
                                // A PLAYING or STREAMING entry that is not the service's current
                                // track in this playlist is reset to STOPPED.
                                radio.audioCacheService.setStatus(source, CacheState.STOPPED);
                                listChanged = true;
                            }
                        }

                        // Runs after the reset and whether or not the cache held the source:
                        // playing sets STREAMING or PLAYING, paused sets PAUSED, and any other
                        // state leaves the status as it is.
                        if (isCurrentPlaylist && isMatchingTrack) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(source, CacheState.STREAMING);
                                    listChanged = true;
                                } else {
                                    radio.audioCacheService.setStatus(source, CacheState.PLAYING);
                                    listChanged = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(source, CacheState.PAUSED);
                                listChanged = true;
                            }
                        }
                    }
                }
            } else {
                // Only the availability rule is applied here, since no playback state is known.
                int itemCount = radio.playlist.size();
                listChanged = false;
                for (int itemIndex = 0; itemIndex < itemCount && !this.isCancelled(); itemIndex++) {
                    AudioItem audioItem = radio.playlist.getItem(itemIndex);
                    if (audioItem != null) {
                        String cacheSource = audioItem.getUri();
                        if (radio.audioCacheService.contains(cacheSource)
                                && radio.audioCacheService.getItem(cacheSource).isCached()
                                && !(clearCache && Radio57085.hasCachedCopy(radio, cacheSource))) {
                            radio.audioCacheService.setAvailable(cacheSource, false);
                            listChanged = true;
                        }
                    }
                }
            }
        } else {
            if (radio.playlist != null) {
                AudioCacheService cacheService = radio.audioCacheService;
            }
            listChanged = false;
        }

        // The boxed flag is the value onPostExecute receives.
        return new Boolean(listChanged);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object data) {
        Boolean hasUpdate = (Boolean) data;
        if (!this.isCancelled()) {
            if (hasUpdate) {
                // The adapter is cast to BaseAdapter so that notifyDataSetChanged can redraw the
                // list.
                ListAdapter adapter = radio.getListAdapter();
                if (adapter != null) {
                    ((BaseAdapter) (adapter)).notifyDataSetChanged();
                }
            }

        }
    }
}
