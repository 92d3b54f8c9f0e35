package com.mivorio.dev315366.app339857;

import android.view.animation.Animation;

/**
 * SlidingPanel's animation listener. The panel never runs its animation, so nothing follows one.
 */
final class PanelAnimationListener implements Animation.AnimationListener
{
	final SlidingPanel panel;
	
	PanelAnimationListener(final SlidingPanel slidingPanel)
	{
		panel = slidingPanel;
	}
	
	@Override
	public final void onAnimationStart(final Animation animation) {}
	
	@Override
	public final void onAnimationEnd(final Animation animation) {}
	
	@Override
	public final void onAnimationRepeat(final Animation animation) {}
}
