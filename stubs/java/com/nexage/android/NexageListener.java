// Stand-in for the ad SDK's ad view listener.
package com.nexage.android;

public interface NexageListener
{
	void onReceiveAd(NexageBaseAdView adView);

	void onFailedToReceiveAd(NexageBaseAdView adView);

	void onDisplayAd(NexageBaseAdView adView);

	void onAdExpand(NexageBaseAdView adView);

	void onAdClose(NexageBaseAdView adView);

	void onAdHide(NexageBaseAdView adView);
}
