/*
 * Ad listener that reports load outcomes to an InterstitialAdHolder. When b runs, it drops the
 * interstitial and resumes audio that was interrupted for the ad, using static state kept in
 * InterstitialHelperBase.
 */
package com.mivorio.dev315366.app339857;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialListener extends AdListener
{
	final InterstitialAdHolder owner;
	
	InterstitialListener(final InterstitialAdHolder holder)
	{
		super();
		owner = holder;
	}
	
	/**
	 * Ends the holder's loading state and does nothing else.
	 */
	@Override
	public final void a() { owner.clearLoading(); }
	
	/**
	 * A failed load drops the interstitial before the holder is asked to retry.
	 */
	@Override
	public final void onAdFailedToLoad(final int errorCode)
	{
		final String message = "onAdFailedToLoad " + errorCode;
		owner.clearLoading();
		owner.interstitial = null;
		owner.retryLoad();
	}
	
	@Override
	public final void b()
	{
		owner.interstitial = null;
		final Context context = InterstitialHelperBase.adContext;
		// Audio is restored only while an ad context is set, and the holder is told of the
		// dismissal either way.
		if(context != null)
		{
			if(InterstitialHelperBase.audioInterrupted)
			{
				InterstitialHelperBase.restoreAudio(context);
				// With a remembered item, AudioService is asked to play it if paused and the item
				// is forgotten; without one, only the pending-resume flag is cleared.
				if(InterstitialHelperBase.interruptedAudioItem != null)
				{
					final Intent playIntent = new Intent("com.mivorio.dev315366.app339857.audio.action.PLAY_IF_PAUSED", null, context, AudioService.class);
					playIntent.putExtra("com.mivorio.dev315366.app339857.extra.AUDIO_ITEM", InterstitialHelperBase.interruptedAudioItem);
					context.startService(playIntent);
					InterstitialHelperBase.interruptedAudioItem = null;
				}
				else InterstitialHelperBase.audioResumePending = false;
			}
			
			InterstitialHelperBase.adContext = null;
		}
		owner.onAdDismissed();
	}
}
