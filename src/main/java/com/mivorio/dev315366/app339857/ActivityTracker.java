package com.mivorio.dev315366.app339857;

import android.app.Activity;

/**
 * Static bookkeeping shared by every screen: the launch of a new screen goes through here, and
 * every screen reports its lifecycle. No screen asks for the reports back, so they are not kept.
 */
public final class ActivityTracker
{
	/** The interstitial that would show before a screen opens; loaded ahead of the next launch. */
	static InterstitialAdHolder adHolder;
	
	public static void beginLaunch() {}
	
	/**
	 * Runs a launch begun by beginLaunch. No ad is ever ready under the ad SDK's stand-in, so the
	 * launch runs at once; the holder is made on the first launch and loads for the next one.
	 */
	public static void launch(final Activity parent, final IntentLaunchTask task)
	{
		if(adHolder == null)
		{
			adHolder = new InterstitialAdHolder(parent.getApplicationContext());
			adHolder.load();
		}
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
