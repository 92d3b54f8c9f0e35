package com.mivorio.dev315366.app339857;

import android.app.Activity;

/**
 * Called by every screen at the end of onCreate. No screen needs more set up there.
 */
public final class ActivityHook
{
	public static void attach(final Activity activity) {}
}
