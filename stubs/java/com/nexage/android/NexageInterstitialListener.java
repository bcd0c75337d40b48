// Stand-in for the ad SDK's interstitial listener.
package com.nexage.android;

public interface NexageInterstitialListener
{
	void onInterstitialReceived(NexageInterstitial interstitial);

	void onInterstitialFailedToReceive(NexageInterstitial interstitial);

	void onInterstitialDisplay(NexageInterstitial interstitial);
}
