/*
 * A TextView that always reports itself focused, so focus-dependent TextView behaviour such as
 * marquee scrolling keeps running without real focus. Focus and window-focus losses are not passed
 * to the superclass, so it never reacts to them.
 */
package com.mivorio.dev315366.app339857;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView
{

	public ScrollingTextView(Context context)
	{
		super(context);
	}

	public ScrollingTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ScrollingTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused()
	{
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
	{
		if (focused)
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	@Override
	public void onWindowFocusChanged(boolean focused)
	{
		if (focused)
			super.onWindowFocusChanged(focused);
	}
}
