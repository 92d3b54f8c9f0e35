/*
 * Drains the owning IconLoader's request queue on whatever thread runs it. Each request is
 * answered either from the cache or by loading the drawable from the loader's TypedArray. Results
 * go back through the loader's Handler, as a CallbackNotifier on a cache hit or a DrawableDelivery
 * after a fresh load, so callbacks run on the Handler's thread.
 */
package com.mivorio.dev315366.app339857;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoadRunnable implements Runnable
{
	final IconLoader owner;

	private IconLoadRunnable(final IconLoader parent) { owner = parent; }
	
	IconLoadRunnable(final IconLoader parent, final byte unused) { this(parent); }
	
	@Override
	public final void run()
	{
		// Holding this runnable's monitor keeps two runs of it from draining the queue at once;
		// requests leave from the front, first in, first out.
		synchronized(this)
		{
			while(owner.queue.size() > 0)
			{
				final IconRequest request = (IconRequest) owner.queue.remove(0);
				if(request != null)
				{
					// Both checks are needed because LruDrawableCache can report a bitmap present
					// yet return a null drawable once its context is collected.
					if(owner.cache.hasDrawable(request.iconId) && owner.cache.getDrawable(request.iconId) != null)
					{
						owner.handler.post(new CallbackNotifier(this, request));
						continue;
					}
					
					Context context = null;
					TypedArray array = null;
					if(owner.contextRef != null)
						context = (Context) owner.contextRef.get();
					
					if(owner.arrayRef != null)
						array = (TypedArray) owner.arrayRef.get();
					// A collected array is obtained again from the context's resources before this
					// request is given up.
					if(array == null && context != null)
					{
						owner.reloadIconArray(context.getResources());
						if(owner.arrayRef != null) array = (TypedArray) owner.arrayRef.get();
					}
					
					if(context != null && array != null)
					{
						
						// With an array of 12 entries, ids 0 to 11 load, while 12 or -1 skip the
						// request and no callback is made.
						if(request != null && request.iconId >= 0 && request.iconId < 0xFFFFFF && request.iconId < array.length())
						{
							Drawable newIcon = null;
							// A missing resource leaves the request unanswered, and the loop moves
							// on to the next one.
							try
							{
								newIcon = array.getDrawable(request.iconId);
								if(newIcon != null)
								{
									owner.cache.putDrawable(request.iconId, newIcon);
									owner.handler.post(new DrawableDelivery(this, request, newIcon));
								}
							}
							catch(Resources.NotFoundException e) {}
						}
					}
				}
			}
		}
	}
}
