// A plain stand-in for the ad SDK (Google Mobile Ads), not the SDK: it never loads or shows an ad.
// Only the callbacks the app overrides, under the SDK's own (partly obfuscated) names.
package com.google.android.gms.ads;

public abstract class AdListener
{
	/** The ad has loaded. */
	public void a() {}
	
	public void onAdFailedToLoad(final int errorCode) {}
	
	/** The ad was closed. */
	public void b() {}
}
