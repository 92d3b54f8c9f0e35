package com.mivorio.dev315366.app339857;

// Brings the cache up to date once FileDeleteTask has run.
final class DeleteCallback
{
	final AudioCacheService service;
	final String fromUri;
	final String path;

	DeleteCallback(AudioCacheService service, String fromUri, String path)
	{
		this.service = service;
		this.fromUri = fromUri;
		this.path = path;
	}

	final void onDeleted(boolean deleted)
	{
		if (deleted)
		{
			// as AudioCacheService.deleteCachedFile does for a file that is already gone
			service.setAvailable(fromUri, false);
			service.setStatus(fromUri, CacheState.NONE);
			service.broadcastDeleted(fromUri, path);
		}
		else
			service.broadcastErrorMessage(fromUri, service.getString(R.string.cache_error_delete));
	}
}
