/*
 * Checks the interstitial-ad path around activity launches. A launch must start its activity at
 * once even while the ad is still loading, and closing an ad must restart the interrupted audio
 * item exactly once. Both tests work through static fields on ActivityTracker and
 * InterstitialHelperBase, so each sets those statics itself before acting.
 */
package com.mivorio.dev315366.app339857;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest
{
	@Test
	public void launchRunsAtOnceWhileTheAdNeverLoads()
	{
		final StationList launcher = Robolectric.buildActivity(StationList.class).setup().get();
		// Cleared so that the launch below has to create a new holder.
		ActivityTracker.adHolder = null;
		ActivityLauncher.launchActivityByName(launcher, "StationList", "Stations");
		// The started activity is already recorded, although the holder's ad has not finished
		// loading.
		assertEquals(StationList.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		// The launch made the holder, whose ad is still loading.
		final InterstitialAdHolder holder = ActivityTracker.adHolder;
		assertNotNull(holder.interstitial);
		assertNull(InterstitialHelperBase.adContext);
		assertFalse(InterstitialHelperBase.audioInterrupted);
	}
	
	@Test
	public void closingTheAdReplaysTheInterruptedItemOnce()
	{
		final Application app = RuntimeEnvironment.getApplication();
		final InterstitialAdHolder holder = new InterstitialAdHolder(app);
		holder.load();
		final InterstitialAd shown = holder.interstitial;
		final AudioItem item = new AudioItem(TrackType.STREAM, "http://localhost/live", "Live", null, null, null, null);
		// Sets up the state of an ad shown over playing audio: a context, the interrupted flag and
		// the item to replay.
		InterstitialHelperBase.adContext = app;
		InterstitialHelperBase.audioInterrupted = true;
		InterstitialHelperBase.interruptedAudioItem = item;
		
		final InterstitialListener listener = new InterstitialListener(holder);
		listener.b();
		// Exactly one service start is expected, carrying the very item set above under the
		// AUDIO_ITEM extra.
		final Intent play = shadowOf(app).getNextStartedService();
		assertEquals("com.mivorio.dev315366.app339857.audio.action.PLAY_IF_PAUSED", play.getAction());
		assertEquals(AudioService.class.getName(), play.getComponent().getClassName());
		assertEquals(item, play.getExtras().get("com.mivorio.dev315366.app339857.extra.AUDIO_ITEM"));
		assertNull(InterstitialHelperBase.adContext);
		assertFalse(InterstitialHelperBase.audioInterrupted);
		assertNull(InterstitialHelperBase.interruptedAudioItem);
		// The closed ad is dropped and the next one loads.
		assertFalse(holder.interstitial == shown);
		
		// A repeat close, with no ad context left, leaves audio alone.
		listener.b();
		assertNull(shadowOf(app).getNextStartedService());
	}
}
