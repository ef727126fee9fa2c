// A stand-in for the Google Mobile Ads SDK that loads no ad: only the members this app calls.
package com.google.android.gms.ads;

/**
 * Ad events; since no ad loads, none is ever sent.
 */
public abstract class AdListener
{
	public void onAdClosed()
	{
	}
}
