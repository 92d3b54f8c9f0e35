/*
 * Sets an ImageView's picture straight from a drawable resource, on the calling thread, with no
 * scaling of its own.
 */
package com.mivorio.dev315366.app339857;

import android.content.res.Resources;
import android.widget.ImageView;

/**
 * Sets a screen's background picture.
 */
public final class ImageLoader
{
	@SuppressWarnings("deprecation")
	public static void loadImage(final ImageView view, final Resources resources, final int drawableId)
	{
		view.setImageDrawable(resources.getDrawable(drawableId));
	}
}
