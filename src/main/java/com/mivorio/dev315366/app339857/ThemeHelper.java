package com.mivorio.dev315366.app339857;

import android.app.Activity;

import com.actionbarsherlock.app.ActionBar;

/**
 * The action bar's look for a kind of screen, handed to MenuHelper.setupActionBar.
 */
public final class ThemeHelper
{
	/**
	 * The display options of a screen: every kind ("list" is the stations') shows its icon and
	 * title.
	 */
	public int get(final Activity activity, final String screen)
	{
		return ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE;
	}
}
