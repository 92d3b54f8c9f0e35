package com.mivorio.dev315366.app339857;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background cache status updater.
 * <p>Checks the cache status for all items and pushes any
 * updates to the UI.</p>
 *
 */
final class CacheStatusTask extends AsyncTask
{
  /**
   * Must be set before execute(). doInBackground dereferences it without a null check.
   */
  Radio57086 radio;

  /**
   * Returns TRUE when any cache flag or state was written, so onPostExecute can decide whether to
   * redraw the list.
   */
  protected final Object doInBackground(Object[] objects)
  {
    boolean somethingChanged = false;

    // Without a playlist or a cache service there is nothing to compare, so the task reports no
    // change.
    if (radio.playlist == null || radio.cacheService == null)
    {
      return new Boolean(somethingChanged);
    }

    boolean cacheRetention = CacheSettings.isCacheEnabled();
    boolean cacheQueued = CacheSettings.isAutoDownloadEnabled();

    if (radio.audioService != null)
    {
      // Item states are updated only when the service is playing this same playlist. Otherwise
      // every item is treated as not current.
      boolean isCurrentItem = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
      AudioItem currentItem;

      if (isCurrentItem)
      {
        currentItem = radio.audioService.getCurrentItem();
      }
      else
      {
        // An empty item, so isSameItem() in the loop never picks out any playlist item as current.
        currentItem = AudioItem.empty();
      }

      int j = radio.playlist.size();

      // Cancellation is checked on each item, so a cancelled run stops partway through the
      // playlist.
      for (int i = 0; i < j && !isCancelled(); i++)
      {
        AudioItem audioItem = radio.playlist.getItem(i);
        if (audioItem != null)
        {
          String itemKey = audioItem.getUri();
          boolean itemMatch = AudioItem.isSameItem(audioItem, currentItem);

          if (radio.cacheService.contains(itemKey))
          {
            // Read once here. getState below uses this object even after setAvailable has changed the
            // flag.
            CacheItem cacheItem = radio.cacheService.getItem(itemKey);

            if (cacheItem.isCached())
            {
              boolean deleteCacheItem = true;

              // With retention on, items for which hasCachedCopy returns true keep their cached
              // flag. With retention off, every cached item is cleared.
              if (cacheRetention)
              {
                if (Radio57086.hasCachedCopy(radio, itemKey))
                {
                  deleteCacheItem = false;
                }
              }

              if (deleteCacheItem)
              {
                radio.cacheService.setAvailable(itemKey, false);
                somethingChanged = true;
              }
            }

            CacheState cacheState = cacheItem.getState();

            // Queued items that are cacheable and not local start downloading. somethingChanged is not
            // set here, so this alone does not trigger a list refresh.
            if (cacheQueued && cacheState == CacheState.QUEUED)
            {
              if (audioItem.isDownloadable() && !audioItem.getSource().isLocal())
              {
                radio.cacheService.download(audioItem.getUri(), false, false);
              }
              
            }
            else
            {
              // If the cacheItem says it is currently playing or
              // streaming, but is not the current player item
              // flag it now so the UI won't show it as active.
              if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) &&
                   (!isCurrentItem || !itemMatch))
              {
                radio.cacheService.setStatus(itemKey, CacheState.STOPPED);
                somethingChanged = true;
              }
            }
          }

          // Runs after the stale-state reset above, so the current item ends up with the state the
          // service reports. A stopped current item keeps whatever state it had.
          if (isCurrentItem && itemMatch)
          {
            if (radio.audioService.isPlaying())
            {
              if (radio.audioService.isStreaming())
              {
                radio.cacheService.setStatus(itemKey, CacheState.STREAMING);
                somethingChanged = true;
              }
              else
              {
                radio.cacheService.setStatus(itemKey, CacheState.PLAYING);
                somethingChanged = true;
              }
            }
            else if (radio.audioService.isPaused())
            {
              radio.cacheService.setStatus(itemKey, CacheState.PAUSED);
              somethingChanged = true;
            }
          }
        }
      }
    }
    else
    {
      // With no audio service, only the cached flags are reconciled. Play states are left
      // untouched.
      int numItems = radio.playlist.size();

      for (int i = 0; i < numItems && !isCancelled(); i++)
      {
        AudioItem audioItem = radio.playlist.getItem(i);
        if (audioItem != null)
        {
          String itemKey = audioItem.getUri();

          if (radio.cacheService.contains(itemKey))
          {
            CacheItem cacheItem = radio.cacheService.getItem(itemKey);

            if (cacheItem.isCached())
            {
              boolean deleteCacheItem = true;

              if (cacheRetention)
              {
                if (Radio57086.hasCachedCopy(radio, itemKey))
                {
                  deleteCacheItem = false;
                }
              }

              if (deleteCacheItem)
              {
                radio.cacheService.setAvailable(itemKey, false);

                somethingChanged = true;
              }
            }
          }
        }
      }
    }

    return new Boolean(somethingChanged);
  }

  /**
   * Left empty on purpose. A cancelled run never refreshes the list.
   */
  protected final void onCancelled()
  {

  }

  protected final void onPostExecute(Object o1)
  {
    Boolean result = (Boolean)o1;

    // The list is refreshed only when the run finished and something changed.
    if (!isCancelled())
    {
      if (result.booleanValue())
      {
        // Force refresh
        BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();

        if (adapter != null)
        {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }
}
