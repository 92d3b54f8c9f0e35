/*
 * Keeps a shared ReflectionToken, built once when this holder class is initialized.
 */
package com.mivorio.dev315366.app339857;

final class ReflectionTokenHolder
{
	public static final ReflectionToken instance = new ReflectionToken((byte) 0);
}
