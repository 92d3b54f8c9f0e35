/*
 * Marker type whose no-argument constructor is private, so package code creates it through the
 * constructor whose byte argument is ignored.
 */
package com.mivorio.dev315366.app339857;

public final class EmptyToken
{
	private EmptyToken() {}
	
	EmptyToken(final byte unused) { this(); }
}
