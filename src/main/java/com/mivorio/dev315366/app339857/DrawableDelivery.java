/*
 * IconLoadRunnable posts this after a fresh load. It carries the drawable itself, so the callback
 * gets it without reading the cache again, and a request with no callback is skipped.
 */
package com.mivorio.dev315366.app339857;

import android.graphics.drawable.Drawable;

final class DrawableDelivery implements Runnable
{
	final IconLoadRunnable loader;
	final IconRequest request;
	final Drawable drawable;
	
	DrawableDelivery(final IconLoadRunnable iconLoader, final IconRequest iconRequest, final Drawable loadedIcon) 
	{
		loader = iconLoader;
		request = iconRequest;
		drawable = loadedIcon;
	}
	
	@Override
	public final void run()
	{
		if(request.callback != null)
			request.callback.onDrawableLoaded(drawable);
	}
}
