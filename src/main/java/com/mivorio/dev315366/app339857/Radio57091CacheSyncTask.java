/*
 * Works in the background to bring each playlist item's cache entry in line with storage and with
 * what the playback service reports. When anything changed, it refreshes the list on the main
 * thread. doInBackground reads the activity's playlist, audioCacheService and audioService fields.
 * The Boolean it returns is passed to onPostExecute, which calls notifyDataSetChanged only when
 * the task was not cancelled and at least one entry changed.
 */
package com.mivorio.dev315366.app339857;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio57091CacheSyncTask extends AsyncTask {

	/**
	 * Not assigned in this class, so it must be set before execute or doInBackground throws
	 * NullPointerException.
	 */
	Radio57091 radio;

	// Brings the cache flags and states of the playlist items in line with storage and playback
	@Override
	protected final Object doInBackground(final Object... array) {
		boolean changed = false;
		// Without a playlist or a cache service there is nothing to reconcile, and the task
		// reports no change.
		if (this.radio.playlist == null || this.radio.audioCacheService == null) {
			if (this.radio.playlist != null) {
				final AudioCacheService cacheService = this.radio.audioCacheService;
			}
		} else {
			// Read once per run, so every item in the loop is judged against the same storage
			// state.
			final boolean storageAvailable = CacheSettings.isStorageAvailable();
			final boolean storageWritable = CacheSettings.isStorageWritable();
			if (this.radio.audioService != null) {
				final boolean playingThisPlaylist = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
				AudioItem currentItem;
				// isCurrent is only acted on together with playingThisPlaylist, so this comparison
				// matters only when the service plays this playlist.
				if (playingThisPlaylist) {
					currentItem = this.radio.audioService.getCurrentItem();
				} else {
					currentItem = AudioItem.empty();
				}
				final int count = this.radio.playlist.size();
				// isCancelled is checked on each step, so a cancel stops the scan part way and
				// entries already changed stay changed.
				for (int i = 0; i < count && !this.isCancelled(); ++i) {
					final AudioItem item = this.radio.playlist.getItem(i);
					if (item != null) {
						final String key = item.getUri();
						final boolean isCurrent = AudioItem.isSameItem(item, currentItem);
						if (this.radio.audioCacheService.contains(key)) {
							final CacheItem cacheItem = this.radio.audioCacheService.getItem(key);
							// An entry flagged as cached is marked unavailable when storage is
							// gone or the cached copy can no longer be found.
							if (cacheItem.isCached() && (!storageAvailable || !Radio57091.hasCachedCopy(this.radio, key))) {
								this.radio.audioCacheService.setAvailable(key, false);
								changed = true;
							}
							final CacheState state = cacheItem.getState();
							// A QUEUED item with writable storage starts a download if it is
							// downloadable and its source is not local. In every other case, a
							// PLAYING or STREAMING state on any item other than the one now
							// playing is reset to STOPPED.
							if (!storageWritable || state != CacheState.QUEUED) {
								if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
									if (!playingThisPlaylist || !isCurrent) {
										this.radio.audioCacheService.setStatus(key, CacheState.STOPPED);
										changed = true;
									}
								}
							} else if (item.isDownloadable() && !item.getSource().isLocal()) {
								this.radio.audioCacheService.download(item.getUri(), false, false);
							}
						}
						// The item the service is on takes its state from the service, even if it
						// has no cache entry. Each of these calls sets changed, so the list is
						// refreshed on every run while this playlist plays or is paused.
						if (playingThisPlaylist && isCurrent) {
							if (this.radio.audioService.isPlaying()) {
								if (this.radio.audioService.isStreaming()) {
									this.radio.audioCacheService.setStatus(key, CacheState.STREAMING);
									changed = true;
								} else {
									this.radio.audioCacheService.setStatus(key, CacheState.PLAYING);
									changed = true;
								}
							} else if (this.radio.audioService.isPaused()) {
								this.radio.audioCacheService.setStatus(key, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// With no playback service, only the availability check runs and states are left
				// as they are.
				for (int count = this.radio.playlist.size(), j = 0; j < count && !this.isCancelled(); ++j) {
					final AudioItem item = this.radio.playlist.getItem(j);
					if (item != null) {
						final String key = item.getUri();
						if (this.radio.audioCacheService.contains(key) && this.radio.audioCacheService.getItem(key).isCached() && (!storageAvailable || !Radio57091.hasCachedCopy(this.radio, key))) {
							this.radio.audioCacheService.setAvailable(key, false);
							changed = true;
						}
					}
				}
			}
		}
		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(final Object o) {
		final Boolean result = (Boolean) o;
		// Unboxing is safe from null here because doInBackground returns a Boolean on its single
		// return path.
		if (!this.isCancelled() && result) {
			final BaseAdapter baseAdapter = (BaseAdapter) this.radio.getListAdapter();
			if (baseAdapter != null) {
				baseAdapter.notifyDataSetChanged();
			}
		}
	}
}
