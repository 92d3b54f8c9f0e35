/*
 * Drawable store keyed by integer index that IconLoadRunnable probes, reads and fills;
 * LruDrawableCache implements it.
 */
package com.mivorio.dev315366.app339857;

import android.graphics.drawable.Drawable;

public interface DrawableCache
{
	public Drawable getDrawable(int cacheIndex);
	public void putDrawable(int cacheIndex, Drawable image);
	public boolean hasDrawable(int cacheIndex);
}
