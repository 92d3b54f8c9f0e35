/*
 * Walks the activity's playlist off the UI thread and brings each entry's cache record in line
 * with the cache settings and the player's state. If any record changed, it then refreshes the
 * list adapter on the UI thread. doInBackground reads radio.playlist, radio.cacheService and
 * radio.audioService and returns a Boolean, which onPostExecute uses. The radio field must be set
 * before the task runs, because both methods dereference it.
 */
package com.mivorio.dev315366.app339857;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask
{

    CacheSyncTask3()
    {
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        // The only result: true if any cache record was altered, which decides whether the list is
        // redrawn.
        boolean changed = false;
        // Without a playlist or a cache service, no entry is checked and the result is false.
        if(radio.playlist != null && radio.cacheService != null)
        {
            boolean cacheEnabled = CacheSettings.isCacheEnabled();
            boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
            if(radio.audioService != null)
            {
                // sharesPlaylist is true only when the service plays this same playlist; otherwise
                // currentItem is AudioItem.empty(), so no entry counts as current.
                boolean sharesPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                AudioItem currentItem = sharesPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                // Cancellation is tested in the loop condition, so a cancel stops the walk between
                // entries and keeps the changes already made.
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem playlistItem = radio.playlist.getItem(i);
                    String key;
                    boolean isCurrent;
                    if(playlistItem != null)
                    {
                        key = playlistItem.getUri();
                        isCurrent = AudioItem.isSameItem(playlistItem, currentItem);
                        if(radio.cacheService.contains(key))
                        {
                            CacheItem cacheItem = radio.cacheService.getItem(key);
                            // A cached entry becomes unavailable when caching is turned off or
                            // radio.isCached finds no copy for its key.
                            if(cacheItem.isCached() && (!cacheEnabled || !radio.isCached(key)))
                            {
                                radio.cacheService.setAvailable(key, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // With auto-download on, a QUEUED entry that is downloadable and not
                            // from a local source starts downloading; this branch never sets
                            // changed.
                            if(autoDownload && cacheState == CacheState.QUEUED)
                            {
                                if(playlistItem.isDownloadable() && !playlistItem.getSource().isLocal())
                                {
                                    radio.cacheService.download(playlistItem.getUri(), false, false);
                                }
                            } else
                            if((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!sharesPlaylist || !isCurrent))
                            {
                                // A PLAYING or STREAMING entry that is not the service's current
                                // item is reset to STOPPED. For example, when playback moves from
                                // entry 2 to entry 3, entry 2 becomes STOPPED here and entry 3 is
                                // set just below.
                                radio.cacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs after the stop check, so the current entry's status is set
                        // last. It gets STREAMING or PLAYING while playing and PAUSED while
                        // paused; in any other state it is left unchanged.
                        if(sharesPlaylist && isCurrent)
                        {
                            if(radio.audioService.isPlaying())
                            {
                                if(radio.audioService.isStreaming())
                                {
                                    radio.cacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    radio.cacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(radio.audioService.isPaused())
                            {
                                radio.cacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }

            } else
            {
                // With no audio service no entry can be current, so only the availability check
                // runs.
                int count = radio.playlist.size();
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = radio.playlist.getItem(i);
                    if(item == null)
                    {
                        continue;
                    }
                    String key = item.getUri();
                    if(radio.cacheService.contains(key) && radio.cacheService.getItem(key).isCached() && (!cacheEnabled || !radio.isCached(key)))
                    {
                        radio.cacheService.setAvailable(key, false);
                        changed = true;
                    }
                }

            }
        } else
        {
            if(radio.playlist != null)
            {
                AudioCacheService _tmp = radio.cacheService;
            }
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        // A cancelled task ignores its result; otherwise a change makes the adapter, if there is
        // one, redraw its rows.
        if(!isCancelled() && changed)
        {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if(adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }

    Radio57098 radio;
}
