/*
 * One queued icon lookup: the array index to load and the callback that receives the drawable,
 * which may be null.
 */
package com.mivorio.dev315366.app339857;

final class IconRequest
{
	final IconLoader owner;
	public int iconId;
	public DrawableCallback callback;
	
	private IconRequest(final IconLoader parent) { owner = parent; }
	
	IconRequest(final IconLoader parent, final byte unused) { this(parent); }
}
