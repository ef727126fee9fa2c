// A stand-in for the Google Mobile Ads SDK that loads no ad: only the members this app calls.
package com.google.android.gms.ads;

/**
 * An ad request; it carries nothing.
 */
public class AdRequest
{
	private AdRequest()
	{
	}

	public static class Builder
	{
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
