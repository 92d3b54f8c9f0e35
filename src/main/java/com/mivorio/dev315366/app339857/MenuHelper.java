package com.mivorio.dev315366.app339857;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar and the items of R.menu.default_options_menu, which every screen inflates after
 * its own menu.
 */
public final class MenuHelper
{
	public static void setupActionBar(final ActionBar bar, final boolean homeAsUp, final int displayOptions)
	{
		bar.setDisplayOptions(homeAsUp ? displayOptions | ActionBar.DISPLAY_HOME_AS_UP : displayOptions);
	}
	
	/**
	 * Every screen runs with the application's theme (the manifest sets no other).
	 */
	public static int getThemeId(final Context context)
	{
		return context.getApplicationInfo().theme;
	}
	
	public static void applyTheme(final Activity activity, final ActionBar bar, final int themeId)
	{
		bar.setTitle(getTitle(activity, themeId));
	}
	
	/**
	 * Called from onStart. The theme is fixed while the app runs, so what onCreate applied stands.
	 */
	public static void updateActionBar(final ActionBar bar, final int themeId)
	{
	}
	
	/**
	 * The name that the "listening to" text falls back to.
	 */
	public static String getTitle(final Activity activity, final int themeId)
	{
		return activity.getTitle().toString();
	}
	
	/**
	 * True when the item was one of default_options_menu's and has been handled.
	 */
	public static boolean handleOptionsItem(final Activity activity, final MenuItem item)
	{
		if(item.getItemId() == R.id.settings)
		{
			ActivityLauncher.launchIntent(activity, new Intent(activity, PodcastPreferences.class));
			return true;
		}
		return false;
	}
}
