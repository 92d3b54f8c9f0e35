/*
 * Runnable that starts an animation on a view held only weakly, so the pending task does not keep
 * the view alive, and does nothing once the view is collected.
 */
package com.mivorio.dev315366.app339857;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable
{
	private final WeakReference viewRef;
	private final Animation animation;
	
	public AnimationStarter(final View view, final Animation animationToStart)
	{
		viewRef = new WeakReference(view);
		animation = animationToStart;
	}
	
	@Override
	public final void run()
	{
		final View view = (View) viewRef.get();
		final Animation anim = animation;
		// Only a GONE view is skipped, so an INVISIBLE view still gets the animation.
		if(view != null && anim != null && view.getVisibility() != (View.GONE))
			view.startAnimation(anim);
	}
}
