/*
 * Same reconciliation as CacheSyncTask3, but for a Radio57099 activity through audioCacheService
 * and Radio57099.hasCachedCopy. Off the UI thread, it walks the playlist, marks entries
 * unavailable, queues downloads and corrects playback statuses, and returns whether anything
 * changed. On the UI thread, onPostExecute then redraws the list. The radio field is dereferenced
 * in both methods, so it must be assigned before execution.
 */
package com.mivorio.dev315366.app339857;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class ServiceCacheSyncTask extends AsyncTask
{

    ServiceCacheSyncTask()
    {
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        // The Boolean returned to onPostExecute; it is true once any record is altered.
        boolean changed = false;
        // A missing playlist or cache service skips all work and yields false.
        if(radio.playlist != null && radio.audioCacheService != null)
        {
            boolean cacheEnabled = CacheSettings.isCacheEnabled();
            boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
            if(radio.audioService != null)
            {
                // Only when the service's playlist is this one can an entry be current; otherwise
                // currentItem is the empty item and matches nothing.
                boolean sharesPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                AudioItem currentItem = sharesPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                // Checking isCancelled each pass ends the walk at the next entry boundary; earlier
                // edits stay.
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem playlistItem = radio.playlist.getItem(i);
                    String key;
                    boolean isCurrent;
                    if(playlistItem != null)
                    {
                        key = playlistItem.getUri();
                        isCurrent = AudioItem.isSameItem(playlistItem, currentItem);
                        if(radio.audioCacheService.contains(key))
                        {
                            CacheItem cacheItem = radio.audioCacheService.getItem(key);
                            // A cached entry is marked unavailable if caching is disabled or
                            // hasCachedCopy finds no copy for the key.
                            if(cacheItem.isCached() && (!cacheEnabled || !Radio57099.hasCachedCopy(radio, key)))
                            {
                                radio.audioCacheService.setAvailable(key, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // Auto-download starts fetching a QUEUED entry only if it is
                            // downloadable and not local; no change is recorded for that.
                            if(autoDownload && cacheState == CacheState.QUEUED)
                            {
                                if(playlistItem.isDownloadable() && !playlistItem.getSource().isLocal())
                                {
                                    radio.audioCacheService.download(playlistItem.getUri(), false, false);
                                }
                            } else
                            if((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!sharesPlaylist || !isCurrent))
                            {
                                // An entry still marked PLAYING or STREAMING but not current is
                                // set to STOPPED; for example, the previous track after a skip.
                                radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // Runs after the stop check, so the current entry ends as STREAMING or
                        // PLAYING while playing, or PAUSED while paused; any other service state
                        // leaves it alone.
                        if(sharesPlaylist && isCurrent)
                        {
                            if(radio.audioService.isPlaying())
                            {
                                if(radio.audioService.isStreaming())
                                {
                                    radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(radio.audioService.isPaused())
                            {
                                radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }

            } else
            {
                // No service means no current entry, so only stale cache flags are cleared.
                int count = radio.playlist.size();
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = radio.playlist.getItem(i);
                    if(item == null)
                    {
                        continue;
                    }
                    String key = item.getUri();
                    if(radio.audioCacheService.contains(key) && radio.audioCacheService.getItem(key).isCached() && (!cacheEnabled || !Radio57099.hasCachedCopy(radio, key)))
                    {
                        radio.audioCacheService.setAvailable(key, false);
                        changed = true;
                    }
                }

            }
        } else
        {
            if(radio.playlist != null)
            {
                AudioCacheService _tmp = radio.audioCacheService;
            }
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        // After cancellation the result is dropped; otherwise a true result redraws the adapter's
        // rows when an adapter is set.
        if(!isCancelled() && changed)
        {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if(adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }

    Radio57099 radio;
}
