package com.mivorio.dev315366.app339857;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the playlist that syncs cache availability and statuses with playback; the
 * result says whether anything changed.
 */
final class CacheRefreshTask3 extends AsyncTask {
    /**
     * Not set by the constructor; it must be assigned before execute() or doInBackground fails on
     * null.
     */
    Radio57103 radio;

    CacheRefreshTask3() {
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        boolean flag = false;
        if (radio.playlist != null && radio.audioCacheService != null) {
            boolean flag1 = CacheSettings.isCacheEnabled();
            boolean flag2 = CacheSettings.isAutoDownloadEnabled();
            if (radio.audioService != null) {
                boolean flag3 = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                // When this playlist is not the service's, an empty item is used so no entry
                // counts as current.
                AudioItem audioitem = flag3 ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int k = radio.playlist.size();
                int l = 0;
                flag = false;
                // The loop stops early on cancel; changes already made stay in place.
                while (l < k && !isCancelled()) {
                    AudioItem audioitem2 = radio.playlist.getItem(l);
                    if (audioitem2 != null) {
                        String s1 = audioitem2.getUri();
                        boolean flag5 = AudioItem.isSameItem(audioitem2, audioitem);
                        if (radio.audioCacheService.contains(s1)) {
                            CacheItem cacheitem = radio.audioCacheService.getItem(s1);
                            if (cacheitem.isCached()) {
                                boolean flag8;
                                // Availability is kept only when caching is on and the item has its
                                // file in the cache; otherwise it is cleared.
                                if (flag1 && radio.isTrackCached(s1)) {
                                    flag8 = true;
                                } else {
                                    flag8 = false;
                                }
                                if (!flag8) {
                                    radio.audioCacheService.setAvailable(s1, false);
                                    flag = true;
                                }
                            }
                            CacheState cachestate = cacheitem.getState();
                            // With auto-download on, queued items are downloaded unless they are
                            // non-downloadable or local.
                            if (flag2 && cachestate == CacheState.QUEUED) {
                                if (audioitem2.isDownloadable() && !audioitem2.getSource().isLocal()) {
                                    radio.audioCacheService.download(audioitem2.getUri(), false, false);
                                }
                            } else if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag3 || !flag5)) {
                                // Playing or streaming marks on any item other than the current
                                // one in this playlist are reset to STOPPED.
                                radio.audioCacheService.setStatus(s1, CacheState.STOPPED);
                                flag = true;
                            }
                        }
                        // The current item's status follows the service: STREAMING, PLAYING or
                        // PAUSED; any other state leaves it unchanged.
                        if (flag3 && flag5)
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(s1, CacheState.STREAMING);
                                    flag = true;
                                } else {
                                    radio.audioCacheService.setStatus(s1, CacheState.PLAYING);
                                    flag = true;
                                }
                            } else
                            if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(s1, CacheState.PAUSED);
                                flag = true;
                            }
                    }
                    l++;
                }
            } else {
                // Without a playback service only availability is cleared; statuses are not
                // touched.
                int i = radio.playlist.size();
                int j = 0;
                flag = false;
                while (j < i && !isCancelled()) {
                    AudioItem audioitem1 = radio.playlist.getItem(j);
                    if (audioitem1 != null) {
                        String s = audioitem1.getUri();
                        if (radio.audioCacheService.contains(s) && radio.audioCacheService.getItem(s).isCached()) {
                            boolean flag6;
                            if (flag1 && radio.isTrackCached(s)) {
                                flag6 = true;
                            } else {
                                flag6 = false;
                            }
                            if (!flag6) {
                                radio.audioCacheService.setAvailable(s, false);
                                flag = true;
                            }
                        }
                    }
                    j++;
                }
            }
        } else
        if (radio.playlist != null) {
            AudioCacheService audiocacheservice = radio.audioCacheService;
        }
        return new Boolean(flag);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean boolean1 = (Boolean) obj;
        // The list is redrawn only when the task was not cancelled and changed something.
        if (!isCancelled() && boolean1.booleanValue()) {
            BaseAdapter baseadapter = (BaseAdapter) radio.getListAdapter();
            if (baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
