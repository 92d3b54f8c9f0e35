/*
 * Keeps a shared EmptyToken, built once when this holder class is initialized.
 */
package com.mivorio.dev315366.app339857;

final class EmptyTokenHolder
{
	public static final EmptyToken instance = new EmptyToken((byte) 0);
}
