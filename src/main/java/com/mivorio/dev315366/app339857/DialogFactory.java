package com.mivorio.dev315366.app339857;

import android.app.Activity;
import android.app.Dialog;

/**
 * Dialog 0 of every screen, the theme dialog (Radio57087's DIALOG_CHANGE_THEME).
 */
public final class DialogFactory
{
	/**
	 * The app has one theme and no screen shows dialog 0, so there is no choice to offer: null,
	 * which onCreateDialog may return for a dialog it does not build.
	 */
	public static Dialog create(final Activity activity)
	{
		return null;
	}
}
