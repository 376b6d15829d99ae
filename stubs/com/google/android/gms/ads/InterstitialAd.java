// Stand-in for the ad service's InterstitialAd, which no registry here serves. It loads the way
// the banner stand-in does, so it never loads and is never shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
	private final AdView ad;

	public InterstitialAd(Context context)
	{
		ad = new AdView(context);
	}

	/**
	 * Ignores the ID, which the real class needs before loadAd.
	 */
	public void setAdUnitId(String adUnitId)
	{
	}

	public void loadAd(AdRequest request)
	{
		ad.loadAd(request);
	}

	public void setAdListener(AdListener listener)
	{
		ad.setAdListener(listener);
	}

	public void show()
	{
	}
}
