/*
 * Every method except setListener and getDirectory is keyed by the source URI string. The state
 * held per URI covers a cache item, its path and name, a CacheState status, a progress value, a
 * target path and an availability flag, and generatePath derives a path from a URI.
 */
package com.mivorio.dev315366.app339857;

/**
 * The audio cache: per-URI state of downloaded tracks. Kept by AudioCacheMap, fronted by
 * AudioCacheService.
 */
public interface PlaylistLoadTask
{
	public void setListener(CacheListener listener);
	public boolean contains(String fromUri);
	public boolean isCached(String fromUri);
	public CacheItem getItem(String fromUri);
	public String getPath(String fromUri);
	public String getName(String fromUri);
	public CacheState getStatus(String fromUri);
	public void setProgress(String fromUri, int progress);
	/**
	 * Sets progress and status together in one call rather than through two separate setters.
	 */
	public void setProgressAndStatus(String fromUri, int progress, CacheState status);
	public void setStatus(String fromUri, CacheState status);
	public void setTargetPath(String fromUri, String toPath);
	public String getDirectory();
	public String generatePath(String fromUri);
	public void setAvailable(String fromUri, boolean isAvailable);
}
