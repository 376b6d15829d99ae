/*
 * Sets the given banner's visibility from ad-load callbacks: VISIBLE once an ad arrives, GONE
 * after a failed load, so an empty banner takes no layout space.
 */
package com.zalrivel.bongkhilli;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * Shows the banner when an ad loads and hides it when none comes.
 */
public class AManager extends AdListener
{
	private final AdView banner;

	public AManager(AdView banner)
	{
		this.banner = banner;
	}

	@Override
	public void onAdLoaded()
	{
		banner.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAdFailedToLoad(int errorCode)
	{
		banner.setVisibility(View.GONE);
	}
}
