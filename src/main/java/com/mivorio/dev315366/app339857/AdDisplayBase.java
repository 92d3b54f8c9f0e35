package com.mivorio.dev315366.app339857;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad display: shows an ad, or loads one into a view of an activity.
 */
public abstract class AdDisplayBase
{
	protected abstract boolean isEnabled();
	public abstract boolean showAd(final Activity parentActivity);
	protected abstract boolean canAttach(final Activity parentActivity, final View adView);
	public abstract boolean loadInto(final Activity parentActivity, final ViewGroup adParent, final AdLoadListener listener);
	protected abstract int getAdWidth();
	protected abstract int getAdHeight();
}
