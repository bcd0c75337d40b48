// Stand-in for the ad SDK's listener of a displayed interstitial's close.
package com.nexage.android;

public interface NexageInterstitialCloseListener
{
	void onInterstitialClose(NexageInterstitial interstitial);
}
