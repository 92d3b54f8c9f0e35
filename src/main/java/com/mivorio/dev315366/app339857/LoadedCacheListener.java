package com.mivorio.dev315366.app339857;

// Set on a cache map that AudioCacheLoader has just loaded.
final class LoadedCacheListener implements CacheListener
{
	final AudioCacheService$AudioCacheLoaderReceiver receiver;

	LoadedCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver)
	{
		this.receiver = receiver;
	}

	public final void onStatusChanged(String fromUri, CacheState status)
	{
		receiver.service.broadcastStatusChange(fromUri, status);
	}
}
