/*
 * Loads and shows full-screen interstitial ads for one placement on behalf of native code. fetchAd
 * replaces any previous interstitial with a new one on the UI thread. The receive callback then
 * either displays the ad at once or reports it ready, depending on m_autoPlayOnReceive, which each
 * request sets. Closing or failing drops the reference and informs native code on the GL thread.
 */
package com.cydevan.angrybirds;

import android.util.Log;

import com.nexage.android.NexageAdManager;
import com.nexage.android.NexageInterstitial;
import com.nexage.android.NexageInterstitialCloseListener;
import com.nexage.android.NexageInterstitialListener;
import com.cydevan.ka3d.App;

public class InterstitialAdWrapper implements NexageInterstitialListener, NexageInterstitialCloseListener
{
	private static final boolean ENABLE_LOGGING = false;
	private App m_app;
	private long m_handle;
	private NexageInterstitial m_ad;
	/**
	 * Set on the UI thread by fetchAd, and read in onInterstitialReceived and again in its
	 * GL-thread task.
	 */
	private boolean m_autoPlayOnReceive;
	private String m_position;

	InterstitialAdWrapper(App app, long handle, String position)
	{
		log("InterstitialAdWrapper constructed for position '" + position + "'");
		m_app = app;
		m_handle = handle;
		m_autoPlayOnReceive = false;
		m_position = position;
		m_app.runOnUiThread(new Runnable() {
			public void run() {
				// Stay in control when displaying ad.
				NexageInterstitial.setAutoDisplay(false);
				// Heuristic used to select video vs html.
				NexageAdManager.setVideoHeuristic(9);
			}
		});
	}

	public void requestInterstitialAd()
	{
		log("Requesting interstitial for position '" + m_position + "'");
		fetchAd(false, m_position);
	}

	public void requestAndShowInterstitialAd()
	{
		log("Requesting interstitial with autoplay for position '" + m_position + "'");
		fetchAd(true, m_position);
	}

	public void showInterstitialAd()
	{
		log("Show interstitial.");
		m_app.runOnUiThread(new Runnable() {
			public void run() {
				if (m_ad != null)
				{
					m_ad.display(InterstitialAdWrapper.this);
				}
			}
		});
		// Queued whether or not an ad exists, so native code always sees not-ready after asking to
		// show.
		m_app.runOnGLThread(new Runnable() {
			public void run() {
				setVideoReady(m_handle, false);
			}
		});
	}

	private void fetchAd(final boolean autoPlayOnReceive, final String position)
	{
		m_app.runOnUiThread(new Runnable() {
			public void run() {
				// The previous ad is detached from this wrapper and discarded before a new one is
				// requested for the same placement.
				if (m_ad != null)
				{
					m_ad.setListener(null);
					m_ad = null;
				}
				m_autoPlayOnReceive = autoPlayOnReceive;
				m_ad = new NexageInterstitial(position, m_app, InterstitialAdWrapper.this);
			}
		});
	}

	@Override
	public void onInterstitialDisplay(NexageInterstitial nexageInterstitial)
	{
		log("Interstitial is being displayed.");
	}

	@Override
	public void onInterstitialFailedToReceive(NexageInterstitial nexageInterstitial)
	{
		log("Failed to receive interstitial.");
		if (m_ad != null)
		{
			m_ad.setListener(null);
			m_ad = null;
		}
		m_app.runOnGLThread(new Runnable() {
			public void run() {
				setVideoReady(m_handle, false);
			}
		});
	}

	@Override
	public void onInterstitialReceived(NexageInterstitial nexageInterstitial)
	{
		log("Interstitial ready.");
		// With autoplay, the ad is displayed right away and native code gets no ready report;
		// without autoplay, nothing is displayed and setVideoReady(true) is sent.
		if (m_autoPlayOnReceive)
		{
			m_ad.display(this);
		}
		m_app.runOnGLThread(new Runnable() {
			public void run() {
				// The flag is read again when the task runs on the GL thread, so a request made in
				// between can change the outcome.
				if (!m_autoPlayOnReceive)
				{
					setVideoReady(m_handle, !m_autoPlayOnReceive);
				}
			}
		});
	}

	@Override
	public void onInterstitialClose(NexageInterstitial nexageInterstitial)
	{
		log("Interstitial closed.");
		if (m_ad != null)
		{
			m_ad.setListener(null);
			m_ad = null;
		}
		m_app.runOnGLThread(new Runnable() {
			public void run() {
				// The reference was already cleared, so showInterstitialAd does nothing until a
				// new request produces an ad.
				fullScreenAdDisappeared(m_handle, false);
			}
		});
	}

	protected native void setVideoReady(long handle, boolean ready);
	protected native void fullScreenAdDisappeared(long handle, boolean segmented);

	private void log(String message)
	{
		if (ENABLE_LOGGING)
			Log.i("InterstitialAdWrapper", message);
	}
}
