package com.mivorio.dev315366.app339857;

import android.app.Activity;

/**
 * Static bookkeeping shared by every screen: the launch of a new screen goes through here, and
 * every screen reports its lifecycle. No screen asks for the reports back, so they are not kept.
 */
public final class ActivityTracker
{
	private static int launchesPending = 0;
	
	public static void beginLaunch()
	{
		launchesPending++;
	}
	
	/**
	 * Runs a launch begun by beginLaunch. Nothing delays it, so it runs at once.
	 */
	public static void launch(final Activity parent, final IntentLaunchTask task)
	{
		if(launchesPending > 0) launchesPending--;
		task.run();
	}
	
	public static void onCreate(final Activity activity) {}
	
	public static void onStart(final Activity activity) {}
	
	public static void onResume(final Activity activity) {}
	
	public static void onPause(final Activity activity) {}
	
	public static void onStop(final Activity activity) {}
	
	public static void onRestart() {}
	
	public static void onDestroy(final Activity activity) {}
	
	public static void onBackPressed(final Activity activity) {}
}
