package com.mivorio.dev315366.app339857;

/**
 * A station's pending background task. Radio57085 drops its reference when the cache service
 * disconnects; the other stations' like fields only ever cancel it.
 */
interface PendingTask
{
	boolean cancel(boolean mayInterruptIfRunning);
}
