package com.mivorio.dev315366.app339857;

import android.app.Service;
import android.os.Binder;

/**
 * Hands a bound client the service itself; callers cast it to AudioService or AudioCacheService.
 */
final class ServiceBinder extends Binder
{
	final Service service;

	ServiceBinder(Service service)
	{
		this.service = service;
	}

	Service getService()
	{
		return service;
	}
}
