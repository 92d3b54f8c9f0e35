/*
 * IconLoadRunnable posts this on a cache hit. On the Handler's thread it reads the drawable from
 * the loader's cache again and passes it to the request's callback. It skips the request if the
 * callback or the drawable is null.
 */
package com.mivorio.dev315366.app339857;

import android.graphics.drawable.Drawable;

final class CallbackNotifier implements Runnable
{
	final IconLoadRunnable loader;
	final IconRequest request;
	
	CallbackNotifier(final IconLoadRunnable iconLoader, final IconRequest iconRequest) 
	{
		loader = iconLoader;
		request = iconRequest;
	}
	
	@Override
	public final void run()
	{
		if(request.callback != null)
		{
			final Drawable drawable = loader.owner.cache.getDrawable(request.iconId);
			if(drawable != null)
				request.callback.onDrawableLoaded(drawable);
		}
	}
}
