package com.mivorio.dev315366.app339857;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout
{
	private int animationDuration = 300;
	private boolean open = false;
	private Animation animation = null;

	Animation.AnimationListener animationListener = new PanelAnimationListener(this);

	public SlidingPanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Only index 0 of the SlidingPanel styleable is read, the animation duration, defaulting
		// to 300; the TypedArray is recycled once that value is taken.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
		animationDuration = a.getInt(0, 300);
		a.recycle();

		animation = AnimationUtils.loadAnimation(context,R.anim.fade);
		String message = "SlidingPanel construct isOpen: " + open;
	}
}
