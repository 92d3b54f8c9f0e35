/*
 * Puts a loaded drawable into an ImageView held by a soft reference, but only while the view still
 * carries the expected Integer tag.
 */
package com.mivorio.dev315366.app339857;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewTarget implements DrawableCallback
{
	private final SoftReference viewRef;
	private final int expectedTag;
	
	public ImageViewTarget(final ImageView destination, final int expectedTag)
	{
		viewRef = new SoftReference(destination);
		this.expectedTag = expectedTag;
	}
	
	@Override
	public final void onDrawableLoaded(final Drawable image)
	{
		final ImageView view = (ImageView) viewRef.get();
		if(view != null)
		{
			final Object tag = view.getTag();
			// A view rebound to tag 5 ignores a callback expecting 3, and clearing the tag makes
			// later deliveries for the same tag no-ops.
			if(tag != null && tag instanceof Integer && ((Integer)tag).intValue() == expectedTag)
			{
				view.setTag(null);
				view.setImageDrawable(image);
			}
		}
	}
};
