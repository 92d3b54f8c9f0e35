package com.mivorio.dev315366.app339857;

/**
 * One track in the audio cache: where its file goes, how far the download got, and whether the
 * file is there.
 */
public final class CacheItem
{
	CacheState state = CacheState.NONE;
	int progress;
	String path = "";
	boolean available;

	static CacheItem empty()
	{
		return new CacheItem();
	}

	public final CacheState getState()
	{
		return state;
	}

	public final boolean isCached()
	{
		return available;
	}
}
