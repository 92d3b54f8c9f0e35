/*
 * Syncs each playlist item's cache entry with the cache settings and the playback service's state
 * on a background thread, then redraws the list adapter on the UI thread if any entry changed.
 * Cached entries lose availability when caching is off or their copy is missing. Queued entries
 * may start a download. Stale playing entries are stopped, and the service's current item gets
 * PLAYING, STREAMING or PAUSED. Without a bound audio service only availability is checked.
 */
package com.mivorio.dev315366.app339857;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that syncs cache state with the current playback state.
 * Evaluates each item in the playlist and updates its cache status based on
 * whether it is currently playing, paused, cached, or available for download.
 */
final class Radio57087CacheSyncTask extends AsyncTask<Object, Object, Object> {

	/**
	 * Owning screen, read for playlist, services and adapter; set it before execute() because
	 * doInBackground uses it unchecked.
	 */
	Radio57087 radio;

	@Override
	protected Object doInBackground(Object[] params) {
		boolean hadChanges = false;
		if (radio.playlist != null && radio.audioCacheService != null) {
			boolean cachingEnabled = CacheSettings.isCacheEnabled();
			boolean queueingEnabled = CacheSettings.isAutoDownloadEnabled();

			if (radio.audioService != null) {
				Playlist activePlaylist = radio.audioService.getPlaylist();
				boolean isSamePlaylist = radio.playlist.isSamePlaylist(activePlaylist);

				// Outside the service's playlist, AudioItem.empty() stands as the current item, so
				// no item of this playlist matches it.
				AudioItem currentItem = isSamePlaylist
						? radio.audioService.getCurrentItem()
						: AudioItem.empty();

				int itemCount = radio.playlist.size();
				for (int i = 0; i < itemCount && !isCancelled(); i++) {
					AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						String itemId = item.getUri();
						boolean isCurrentItem = AudioItem.isSameItem(item, currentItem);

						if (radio.audioCacheService.contains(itemId)) {
							CacheItem cached = radio.audioCacheService.getItem(itemId);

							// Availability is withdrawn when caching is disabled or no cached copy
							// exists for the item's URI.
							if (cached.isCached()
									&& (!cachingEnabled || !Radio57087.hasCachedCopy(radio, itemId))) {
								radio.audioCacheService.setAvailable(itemId, false);
								hadChanges = true;
							}

							CacheState state = cached.getState();
							// With auto-download on, a QUEUED entry triggers a download for
							// downloadable, non-local sources without counting as a change.
							if (queueingEnabled && state == CacheState.QUEUED) {
								if (item.isDownloadable() && !item.getSource().isLocal()) {
									radio.audioCacheService.download(item.getUri(), false, false);
								}
							} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
									&& (!isSamePlaylist || !isCurrentItem)) {
								// Only entries that are not the service's current item are
								// stopped, so the live item is never reset before its status is
								// written below.
								radio.audioCacheService.setStatus(itemId, CacheState.STOPPED);
								hadChanges = true;
							}
						}

						// For the current item: playing from a stream gives STREAMING, playing
						// otherwise gives PLAYING, and paused gives PAUSED. Any other state leaves
						// the entry untouched.
						if (isSamePlaylist && isCurrentItem) {
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.audioCacheService.setStatus(itemId, CacheState.STREAMING);
									hadChanges = true;
								} else {
									radio.audioCacheService.setStatus(itemId, CacheState.PLAYING);
									hadChanges = true;
								}
							} else if (radio.audioService.isPaused()) {
								radio.audioCacheService.setStatus(itemId, CacheState.PAUSED);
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

						if (radio.audioCacheService.contains(itemId)
								&& radio.audioCacheService.getItem(itemId).isCached()
								&& (!cachingEnabled || !Radio57087.hasCachedCopy(radio, itemId))) {
							radio.audioCacheService.setAvailable(itemId, false);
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
		// The adapter is notified only when the task was not cancelled and at least one entry
		// changed.
		if (!isCancelled() && hadChanges) {
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
