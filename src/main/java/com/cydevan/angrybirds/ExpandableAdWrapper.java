/*
 * Manages one expandable rich-media ad placement for native code. requestExpandableAd creates a
 * hidden fixed-size view on the first call and rolls it over afterwards, and showExpandableAd
 * makes it visible and opens its rich media. The listener callbacks forward each ad event to a
 * matching native method on the GL thread. m_shown is set by showExpandableAd and cleared when the
 * ad closes or hides, and it keeps a newly received ad from being hidden by the 500 ms check in
 * onReceiveAd.
 */
package com.cydevan.angrybirds;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.nexage.android.NexageAdView;
import com.nexage.android.NexageBaseAdView;
import com.nexage.android.NexageListener;
import com.cydevan.ka3d.App;

public class ExpandableAdWrapper implements NexageListener
{
	private static final boolean ENABLE_LOGGING = false;
	/**
	 * Placement name given to the ad view when it is created.
	 */
	private static String POSITION = "expandable-ad";

	private App m_app;
	private long m_handle;
	private NexageAdView m_ad;
	private boolean m_shown;

	ExpandableAdWrapper(App app, long handle)
	{
		log("ExpandableAdWrapper constructed.");
		m_app = app;
		m_handle = handle;
	}

	public void requestExpandableAd()
	{
		log("Requesting expandable ad.");
		m_app.runOnUiThread(new Runnable() {
			public void run() {
				// m_ad is never reset in this class, so only the first call builds and adds the
				// view, and later calls refresh it with rollover.
				if (m_ad == null) {
					m_ad = new NexageAdView(POSITION, m_app);
					m_ad.setVisibility(View.GONE);
					m_ad.setListener(ExpandableAdWrapper.this);

					// Converts dp to px, and adding 0.5 rounds to the nearest pixel.
					float scale = m_app.getResources().getDisplayMetrics().density;
					// At density 1.5 this gives (int) 615.5 = 615 px wide and (int) 180.5 = 180 px
					// high.
					int width = (int) (410 * scale + 0.5f);
					int height = (int) (120* scale + 0.5f);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
					// Only a horizontal rule is set, so the view rests at the top right of the
					// root layout.
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					m_ad.setLayoutParams(params);

					m_ad.setRefreshInterval(10 * 60 * 1000); // 10 minutes in milliseconds.
					m_app.m_rootViewGroup.addView(m_ad);
				}
				else
				{
					m_ad.rollover();
				}
			}
		});
	}

	public void showExpandableAd()
	{
		log("Show expandable ad.");
		m_app.runOnUiThread(new Runnable() {
			public void run() {
				// Has no effect before requestExpandableAd has created the view.
				if (m_ad != null)
				{
					m_shown = true;
					m_ad.setVisibility(View.VISIBLE);
					m_ad.displayRichMedia();
				}
			}
		});
	}

	public void onDisplayAd(NexageBaseAdView nexageAdView)
	{
		log("Expandable ad added to view hierarchy.");
		m_app.runOnGLThread(new Runnable() {
			public void run() {
				onExpandableAdDisplays(m_handle);
			}
		});
	}

	@Override
	public void onFailedToReceiveAd(NexageBaseAdView nexageAdView)
	{
		log("Failed to receive an expandable ad.");
		m_app.runOnGLThread(new Runnable() {
			public void run() {
				onFailedToReceiveExpandableAd(m_handle);
			}
		});
	}

	@Override
	public void onReceiveAd(NexageBaseAdView nexageAdView)
	{
		log("Received an expandable ad.");
		m_app.runOnGLThread(new Runnable() {
			public void run() {
				onExpandableAdReady(m_handle);
			}
		});

		// Hide the ad view again after half a second, unless it is being shown.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (m_ad != null && !m_shown)
				{
					m_ad.setVisibility(View.GONE);
				}
			}
		}, 500);
	}

	/**
	 * Close and hide both reset m_shown and hide the view before telling native code, so the
	 * onReceiveAd check hides a later refreshed ad again.
	 */
	public void onAdClose(NexageBaseAdView nexageAdView)
	{
		log("Expandable ad closed.");
		m_shown = false;
		m_ad.setVisibility(View.GONE);
		m_app.runOnGLThread(new Runnable() {
			public void run() {
				onExpandableAdClosed(m_handle);
			}
		});
	}

	public void onAdExpand(NexageBaseAdView nexageAdView)
	{
		log("Expandable ad expanded.");
		m_app.runOnGLThread(new Runnable() {
			public void run() {
				onExpandableAdExpanded(m_handle);
			}
		});
	}

	public void onAdHide(NexageBaseAdView nexageAdView)
	{
		log("Expandable ad was hidden.");
		m_shown = false;
		m_ad.setVisibility(View.GONE);
		m_app.runOnGLThread(new Runnable() {
			public void run() {
				onExpandableAdHidden(m_handle);
			}
		});
	}

	private void log(String message)
	{
		if (ENABLE_LOGGING)
			Log.i("ExpandableAdWrapper", message);
	}

	/**
	 * Native receivers, one per ad event, each called on the GL thread with the constructor's
	 * handle.
	 */
	protected native void onFailedToReceiveExpandableAd(long handle);
	protected native void onExpandableAdReady(long handle);
	protected native void onExpandableAdDisplays(long handle);
	protected native void onExpandableAdClosed(long handle);
	protected native void onExpandableAdHidden(long handle);
	protected native void onExpandableAdExpanded(long handle);
}
