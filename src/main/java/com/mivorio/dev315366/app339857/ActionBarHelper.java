/*
 * Thin static wrappers that pass display flags and a title straight to an ActionBarSherlock action
 * bar supplied by the caller.
 */
package com.mivorio.dev315366.app339857;

import com.actionbarsherlock.app.ActionBar;

/**
 * The settings screen's action bar.
 */
final class ActionBarHelper
{
	static void setDisplayOptions(final ActionBar bar, final boolean showHome, final boolean homeAsUp)
	{
		bar.setDisplayShowHomeEnabled(showHome);
		bar.setDisplayHomeAsUpEnabled(homeAsUp);
	}
	
	static void setTitle(final ActionBar bar, final String title)
	{
		bar.setTitle(title);
	}
}
