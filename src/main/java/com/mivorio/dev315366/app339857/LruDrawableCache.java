/*
 * Implements DrawableCache on a Picasso LruCache of bitmaps keyed by the index's decimal string,
 * such as "7" for index 7. Drawables are stored as bitmaps. Each read wraps the bitmap in a new
 * BitmapDrawable built from the resources of a weakly held Context.
 */
package com.mivorio.dev315366.app339857;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruDrawableCache implements DrawableCache
{
	private final LruCache lruCache;
	private WeakReference contextRef = null;
	
	public LruDrawableCache(final Context context)
	{
		lruCache = new LruCache(context);
		contextRef = new WeakReference(context);
	}
		
	@Override
	public final Drawable getDrawable(final int cacheIndex)
	{
		final Bitmap bmp = lruCache.get(Integer.toString(cacheIndex));
		Context context = null;
		Resources res = null;
		
		if(contextRef != null)
		{			
			context = (Context) contextRef.get();
			if(context != null)
				res = context.getResources();
		}
		
		// Once the context is collected, a cached bitmap still yields null here, even though
		// hasDrawable reports true for it.
		if(bmp != null && res != null)
			return new BitmapDrawable(res, bmp);
		else return null;
	}
	
	@Override
	public final void putDrawable(final int cacheIndex, final Drawable image)
	{
		Bitmap bmp = null;
		
		// A BitmapDrawable is stored by its existing bitmap; any other drawable is drawn into a
		// new ARGB_8888 bitmap at its intrinsic size.
		if(image instanceof BitmapDrawable) bmp = ((BitmapDrawable)image).getBitmap();
		else
		{
			int width, height;
			
			width = image.getIntrinsicWidth();
			// A drawable with no intrinsic size reports -1, which becomes a 1-pixel side so that
			// createBitmap accepts it.
			if(width <= 0) width = 1;
			height = image.getIntrinsicHeight();
			if(height <= 0) height = 1;
			
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(bmp);
			image.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			image.draw(canvas);
		}
		
		if(bmp != null) lruCache.set(Integer.toString(cacheIndex), bmp);
	}
	
	@Override
	public final boolean hasDrawable(final int cacheIndex)
	{
		// Checks only the bitmap and not the context, so the result can disagree with getDrawable.
		return (lruCache.get(Integer.toString(cacheIndex)) != null);
	}
}
