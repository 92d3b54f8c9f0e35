package com.mivorio.dev315366.app339857;

import android.content.Context;

/**
 * What an interstitial shown before a screen opens interrupted, kept until the ad is closed.
 */
abstract class InterstitialHelperBase
{
	/** Set while an ad shows; cleared when it closes. */
	static Context adContext;
	static boolean audioInterrupted;
	/** The item that was playing when the ad interrupted it, replayed on close. */
	static AudioItem interruptedAudioItem;
	static boolean audioResumePending;
	
	static void restoreAudio(final Context context)
	{
		audioInterrupted = false;
	}
}
