/*
 * Walks the playlist on a background thread and aligns each item's entry in the cache service with
 * the cache settings and the audio service's playback state. doInBackground reads radio's
 * playlist, cacheService and audioService and returns a Boolean. onPostExecute unboxes it on the
 * UI thread and redraws the list adapter when something changed. With no audio service bound, only
 * the availability of cached copies is checked.
 */
package com.mivorio.dev315366.app339857;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that refreshes cache state for all items in the playlist.
 * Evaluates each item and updates its cache status (available, queued,
 * playing, stopped) based on the current playback state and cache settings.
 */
final class Radio57087CacheRefreshTask extends AsyncTask<Object, Object, Object> {

	/**
	 * Host screen that supplies the playlist, services and list adapter; it must be assigned
	 * before execute(), since doInBackground dereferences it without a null check.
	 */
	Radio57088 radio;

	@Override
	protected Object doInBackground(Object[] params) {
		boolean hadChanges = false;
		if (radio.playlist != null && radio.cacheService != null) {
			boolean cachingEnabled = CacheSettings.isCacheEnabled();
			boolean queueingEnabled = CacheSettings.isAutoDownloadEnabled();

			if (radio.audioService != null) {
				Playlist activePlaylist = radio.audioService.getPlaylist();
				boolean isSamePlaylist = radio.playlist.isSamePlaylist(activePlaylist);

				// Items of another playlist are compared against AudioItem.empty(), so
				// isCurrentItem is false for every item in that case.
				AudioItem currentItem = isSamePlaylist
						? radio.audioService.getCurrentItem()
						: AudioItem.empty();

				int itemCount = radio.playlist.size();
				for (int i = 0; i < itemCount && !isCancelled(); i++) {
					AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						String itemId = item.getUri();
						boolean isCurrentItem = AudioItem.isSameItem(item, currentItem);

						if (radio.cacheService.contains(itemId)) {
							CacheItem cached = radio.cacheService.getItem(itemId);

							// A cached entry is marked unavailable when caching is turned off or
							// its cached copy is gone.
							if (cached.isCached()
									&& (!cachingEnabled || !Radio57088.hasCachedCopy(radio, itemId))) {
								radio.cacheService.setAvailable(itemId, false);
								hadChanges = true;
							}

							CacheState state = cached.getState();
							// A queued entry only starts a download, and only for a downloadable
							// non-local source; this does not set hadChanges. When queueing is
							// off, a QUEUED entry falls through to the next test and fails it.
							if (queueingEnabled && state == CacheState.QUEUED) {
								if (item.isDownloadable() && !item.getSource().isLocal()) {
									radio.cacheService.download(item.getUri(), false, false);
								}
							} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
									&& (!isSamePlaylist || !isCurrentItem)) {
								// A PLAYING or STREAMING entry that is not the service's current
								// item is stale and becomes STOPPED; the current item is skipped
								// here and gets its live status below.
								radio.cacheService.setStatus(itemId, CacheState.STOPPED);
								hadChanges = true;
							}
						}

						// Example: the service streaming this playlist's item 2 gives item 2
						// STREAMING, and pausing gives it PAUSED; if neither, its status is left
						// as is. hadChanges is set even when the status already matched.
						if (isSamePlaylist && isCurrentItem) {
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.cacheService.setStatus(itemId, CacheState.STREAMING);
									hadChanges = true;
								} else {
									radio.cacheService.setStatus(itemId, CacheState.PLAYING);
									hadChanges = true;
								}
							} else if (radio.audioService.isPaused()) {
								radio.cacheService.setStatus(itemId, CacheState.PAUSED);
								hadChanges = true;
							}
						}
					}
				}
			} else {
				int itemCount = radio.playlist.size();
				for (int i = 0; i < itemCount && !isCancelled(); i++) {
					AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						String itemId = item.getUri();

						if (radio.cacheService.contains(itemId)
								&& radio.cacheService.getItem(itemId).isCached()
								&& (!cachingEnabled || !Radio57088.hasCachedCopy(radio, itemId))) {
							radio.cacheService.setAvailable(itemId, false);
							hadChanges = true;
						}
					}
				}
			}
		}

		return new Boolean(hadChanges);
	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(Object result) {
		Boolean hadChanges = (Boolean) result;
		if (!isCancelled() && hadChanges) {
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
