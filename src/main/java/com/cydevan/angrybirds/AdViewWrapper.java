/*
 * Bridges a top-right banner ad to native code. requestAd creates the banner view once and asks it
 * to rollover on later calls, the listener callbacks report the load result back, and show and
 * hide slide the view in and out over 700 ms. All view work is posted to the UI thread, and every
 * native callback is posted to the GL thread with the handle given at construction. m_shown is set
 * by show and cleared only when the hide animation ends, and it decides whether a freshly received
 * banner stays visible.
 */
package com.cydevan.angrybirds;

import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.nexage.android.NexageAdManager;
import com.nexage.android.NexageAdView;
import com.nexage.android.NexageBaseAdView;
import com.nexage.android.NexageListener;
import com.cydevan.ka3d.App;

public class AdViewWrapper implements NexageListener, Animation.AnimationListener
{
	private static final boolean ENABLE_LOGGING = false;
	private static final boolean ENABLE_NEXAGE_LOGGING = false;
	private App m_app;
	/**
	 * Passed back unchanged with every native callback.
	 */
	private long m_handle;
	private NexageAdView m_adView;
	/**
	 * Holds the current hide animation so onAnimationEnd can tell it apart from the show
	 * animation, which reports to the same listener.
	 */
	private Animation m_endAnimation;
	/**
	 * True from show until the hide animation finishes, and read by the delayed check in
	 * onReceiveAd.
	 */
	private boolean m_shown;
	
	/**
	 * Stores the app and handle, then posts the ad manager's class-level settings to the UI
	 * thread; no ad is requested until requestAd.
	 */
	AdViewWrapper(App app, long handle, final String appKind, final String appName, final String appVersion, final String company)
	{
		log("AdViewWrapper constructed.");
		m_app = app;
		m_handle = handle;
		m_app.runOnUiThread(new Runnable() {
			public void run() {
				NexageAdManager.setLogging(ENABLE_NEXAGE_LOGGING);
				NexageAdManager.setCn(appKind);
				NexageAdManager.setApplicationName(appName);
				NexageAdManager.setApplicationVersion(appVersion);
				NexageAdManager.setCompanyName(company);
			}
		});
	}
	
	public void show()
	{
		log("Showing a banner.");
		m_app.runOnUiThread(new Runnable() {
			public void run() {
				// Does nothing until requestAd has created the view.
				if (m_adView != null)
				{
					m_shown = true;
					m_adView.setVisibility(View.VISIBLE);
					// Starts one full view height above its resting spot, so a 50 px banner begins
					// at y = -50 and slides down to 0.
					Animation moveAnim = new TranslateAnimation(0, 0, -m_adView.getHeight(), 0);
					moveAnim.setDuration(700);
					moveAnim.setInterpolator(new LinearInterpolator());
					moveAnim.setAnimationListener(AdViewWrapper.this);
					m_adView.startAnimation(moveAnim);
				}
			}
		});
	}
	
	public void hide()
	{
		log("Hiding a banner.");
		m_app.runOnUiThread(new Runnable() {
			public void run() {
				if (m_adView != null)
				{
					// Slides up by one view height; the view stays VISIBLE until onAnimationEnd
					// hides it and tells native code.
					m_endAnimation = new TranslateAnimation(0, 0, 0, -m_adView.getHeight());
					m_endAnimation.setDuration(700);
					m_endAnimation.setInterpolator(new LinearInterpolator());
					m_endAnimation.setAnimationListener(AdViewWrapper.this);
					m_adView.startAnimation(m_endAnimation);
				}
			}
		});
	}
	
	public void requestAd(final String position)
	{
		log("Requesting a banner.");
		m_app.runOnUiThread(new Runnable() {
			public void run() {
				// The first call builds a hidden, transparent view pinned to the top-right of the
				// root view group; later calls reuse that view and only rollover it.
				if (m_adView == null)
				{
					m_adView = new NexageAdView(position, m_app);
					m_adView.setVisibility(View.GONE);
					m_adView.setBackgroundColor(Color.TRANSPARENT);
					m_adView.setAnimationType(null);
					RelativeLayout.LayoutParams adHolderLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					adHolderLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					adHolderLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					m_adView.setLayoutParams(adHolderLayout);
					m_adView.setRefreshInterval(10 * 60 * 1000); // 10 minutes in milliseconds.
					m_adView.setListener(AdViewWrapper.this);
					m_app.m_rootViewGroup.addView(m_adView);
				}
				else
				{
					m_adView.rollover();
				}
			}
		});
	}

	
	public void onDisplayAd(NexageBaseAdView nexageAdView)
	{
	}

	@Override
	public void onFailedToReceiveAd(NexageBaseAdView nexageAdView)
	{
		log("Failed to receive banner.");
		// Only reports the failure; the view keeps whatever visibility it had.
		m_app.runOnGLThread(new Runnable() {
			public void run() {
				requestAdCallback(m_handle, false);
			}
		});
	}

	@Override
	public void onReceiveAd(NexageBaseAdView nexageAdView)
	{
		log("Banner ready.");
		m_app.runOnGLThread(new Runnable() {
			public void run() {
				requestAdCallback(m_handle, true);
			}
		});

		// Hide the ad view again after half a second, unless show() has made it visible.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (!m_shown)
					m_adView.setVisibility(View.GONE);
			}
		}, 500);
	}

	public void onAdClose(NexageBaseAdView nexageAdView)
	{
	}

	public void onAdExpand(NexageBaseAdView nexageAdView)
	{
	}

	public void onAdHide(NexageBaseAdView nexageAdView)
	{
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		// Only care if hiding animation has ended.
		if (m_adView != null && animation == m_endAnimation)
		{
			log("Banner hiding animation done.");
			// Clearing the reference means any later end event that does not belong to a new hide
			// animation is ignored.
			m_endAnimation = null;
			m_shown = false;
			m_adView.setVisibility(View.GONE);
			m_app.runOnGLThread(new Runnable() {
				public void run() {
					hidingFinishedCallback(m_handle);
				}
			});
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
	}
	
	/**
	 * Implemented in native code and called only from GL-thread tasks, each time with the
	 * constructor's handle.
	 */
	native private void requestAdCallback(long handle, boolean success);
	native private void hidingFinishedCallback(long handle);
	
	private void log(String message)
	{
		if (ENABLE_LOGGING)
			Log.i("AdViewWrapper", message);
	}
	
}
