/*
 * Holds the state IconLoadRunnable works from: the request queue, the drawable cache, weak
 * references to the Context and the icon TypedArray, and a Handler. The Handler is created on the
 * constructing thread, which is where results are posted back. The constructor obtains the icon
 * array once, and reloadIconArray recycles it and obtains it again.
 */
package com.mivorio.dev315366.app339857;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader
{
	final Handler handler = new Handler();
	final IconLoadRunnable loaderRunnable = new IconLoadRunnable(this, (byte) 0);
	final DrawableCache cache;
	WeakReference contextRef = null;
	WeakReference arrayRef = null;
	private int iconArrayId = 0;
	
	final ArrayList queue;
	
	/**
	 * The thread wraps the same object as loaderRunnable, so running it or calling
	 * loaderRunnable.run() directly locks the same monitor.
	 */
	Thread loaderThread = new Thread(loaderRunnable);
	
	IconLoader(final DrawableCache drawableCache, final Context context)
	{
		cache = drawableCache;
		queue = new ArrayList();
		iconArrayId = R.array.activity_000_icons;
		contextRef = new WeakReference(context);
		final Resources res = context.getResources();
		if(res != null)
			arrayRef = new WeakReference(res.obtainTypedArray(R.array.activity_000_icons));
	}
	
	public final void recycleIconArray()
	{
		if(arrayRef != null)
		{
			final TypedArray array = (TypedArray) arrayRef.get();
			if(array != null)
				array.recycle();
		}
	}
	
	/**
	 * The old array is recycled before arrayRef is pointed at a freshly obtained one, so the
	 * previous TypedArray is released.
	 */
	public final void reloadIconArray(final Resources res)
	{
		recycleIconArray();
		if(res != null)
			arrayRef = new WeakReference(res.obtainTypedArray(iconArrayId));
	}
}
