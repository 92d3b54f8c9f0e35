package com.mivorio.dev315366.app339857;

/**
 * Told about an ad loaded through AdDisplayBase.loadInto. The displays in the app load none, so
 * it has no callbacks.
 */
public interface AdLoadListener
{
}
