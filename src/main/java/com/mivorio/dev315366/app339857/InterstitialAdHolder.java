package com.mivorio.dev315366.app339857;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds the one interstitial ad, loading it ahead of the launch that would show it. Under the ad
 * SDK's stand-in no ad ever loads, so nothing is shown and launches run at once.
 */
final class InterstitialAdHolder
{
	// A failed load is retried after a pause, so an offline device is not asked again and again.
	static final long RETRY_DELAY_MILLIS = 60000;
	
	final Context context;
	final Handler handler;
	final Runnable retry;
	InterstitialAd interstitial;
	boolean loading;
	
	InterstitialAdHolder(final Context appContext)
	{
		context = appContext;
		handler = new Handler(Looper.getMainLooper());
		retry = new Runnable()
		{
			@Override
			public void run() { load(); }
		};
	}
	
	void load()
	{
		if(interstitial != null || loading) return;
		loading = true;
		interstitial = new InterstitialAd(context);
		interstitial.setAdListener(new InterstitialListener(this));
		interstitial.loadAd();
	}
	
	void clearLoading() { loading = false; }
	
	void retryLoad() { handler.postDelayed(retry, RETRY_DELAY_MILLIS); }
	
	/** The closed ad was dropped: load the next one. */
	void onAdDismissed() { load(); }
}
