/*
 * Relays every cache status change for a source URI, unchanged, to its service's
 * broadcastStatusChange.
 */
package com.mivorio.dev315366.app339857;

final class ServiceCacheListener implements CacheListener
{
	final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service)
	{
		this.service = service;
	}

	public final void onStatusChanged(String fromUri, CacheState status)
	{
		service.broadcastStatusChange(fromUri, status);
	}
}
