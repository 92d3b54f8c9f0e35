// A plain stand-in for the ad SDK (Google Mobile Ads), not the SDK: it never loads or shows an ad.
// Only the members the app calls; its listener is never called back.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd
{
	public InterstitialAd(final Context context) {}
	
	public void setAdListener(final AdListener listener) {}
	
	public void loadAd() {}
}
