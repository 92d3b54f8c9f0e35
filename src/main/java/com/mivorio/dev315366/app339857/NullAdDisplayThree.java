/*
 * AdDisplayBase variant that never shows an ad: it is disabled, declines to show, attach or load
 * by returning false, and reports a zero width and height.
 */
package com.mivorio.dev315366.app339857;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdDisplayThree extends AdDisplayBase
{		
	@Override
	protected final boolean isEnabled() { return false; }
	@Override
	public final boolean showAd(final Activity parentActivity) { return false; }
	@Override
	protected final boolean canAttach(final Activity parentActivity, final View adView) { return false; }
	/**
	 * Returning false here without calling the listener means no load outcome is ever reported
	 * through it.
	 */
	@Override
	public final boolean loadInto(final Activity parentActivity, final ViewGroup adParent, final AdLoadListener listener) { return false; }
	@Override
	protected final int getAdWidth() { return 0; }
	@Override
	protected final int getAdHeight() { return 0; }
}
