/*
 * Receives the drawable once an icon request has been answered.
 */
package com.mivorio.dev315366.app339857;

import android.graphics.drawable.Drawable;

public interface DrawableCallback
{
	public void onDrawableLoaded(Drawable icon);
};
