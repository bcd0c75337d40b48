// Stand-in for the ad SDK's ad view. With no ad server, a request for its position is filled
// when the device has a network; a filled view shows a solid placeholder (a standard 320 x 50 dp
// banner, or the whole view when its size is fixed). Clicks on the shown rich-media ad expand
// and close it, a long click hides it.
package com.nexage.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;

public class NexageAdView extends NexageBaseAdView
{
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private NexageListener m_listener;
	private int m_refreshInterval;
	private Animation m_animation;
	private View m_ad;
	private boolean m_expanded;

	private final Runnable m_request = new Runnable() {
		public void run() {
			if (NexageAdManager.isFilled(getContext()))
			{
				if (m_ad == null)
				{
					float scale = getResources().getDisplayMetrics().density;
					m_ad = new View(getContext());
					m_ad.setBackgroundColor(Color.rgb(255, 140, 0));
					m_ad.setMinimumWidth((int) (320 * scale + 0.5f));
					m_ad.setMinimumHeight((int) (50 * scale + 0.5f));
					addView(m_ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				}
				if (m_animation != null)
				{
					startAnimation(m_animation);
				}
				m_listener.onReceiveAd(NexageAdView.this);
			}
			else
			{
				m_listener.onFailedToReceiveAd(NexageAdView.this);
			}
			if (m_refreshInterval > 0)
			{
				m_handler.postDelayed(m_request, m_refreshInterval);
			}
		}
	};

	public NexageAdView(String position, Context context)
	{
		super(context);
		rollover();
	}

	public void setListener(NexageListener listener)
	{
		m_listener = listener;
	}

	public void setRefreshInterval(int milliseconds)
	{
		m_refreshInterval = milliseconds;
	}

	/** The animation played when a new ad comes in; null plays none. */
	public void setAnimationType(Animation animation)
	{
		m_animation = animation;
	}

	/** Starts a new request in place of any pending one. */
	public void rollover()
	{
		m_handler.removeCallbacks(m_request);
		m_handler.post(m_request);
	}

	public void displayRichMedia()
	{
		if (m_ad == null)
		{
			return;
		}
		m_expanded = false;
		setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				m_expanded = !m_expanded;
				if (m_expanded)
				{
					m_listener.onAdExpand(NexageAdView.this);
				}
				else
				{
					m_listener.onAdClose(NexageAdView.this);
				}
			}
		});
		setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View view) {
				m_listener.onAdHide(NexageAdView.this);
				return true;
			}
		});
		m_listener.onDisplayAd(this);
	}
}
