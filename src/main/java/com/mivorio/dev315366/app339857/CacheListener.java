package com.mivorio.dev315366.app339857;

public interface CacheListener
{
	/**
	 * Told by the cache map whenever an item's state is set.
	 */
	public void onStatusChanged(String fromUri, CacheState status);
}
