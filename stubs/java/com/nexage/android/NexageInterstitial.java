// Stand-in for the ad SDK's interstitial. With no ad server, a request for its position is
// filled when the device has a network. display shows a full-screen Dialog with a solid
// placeholder and a Close button. setListener(null) detaches a dropped request.
package com.nexage.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public class NexageInterstitial
{
	private static boolean s_autoDisplay = true;
	private final Activity m_activity;
	private NexageInterstitialListener m_listener;
	private boolean m_received;

	public NexageInterstitial(String position, Activity activity, NexageInterstitialListener listener)
	{
		m_activity = activity;
		m_listener = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (m_listener == null)
				{
					return;
				}
				m_received = NexageAdManager.isFilled(m_activity);
				if (!m_received)
				{
					m_listener.onInterstitialFailedToReceive(NexageInterstitial.this);
					return;
				}
				m_listener.onInterstitialReceived(NexageInterstitial.this);
				if (s_autoDisplay)
				{
					display(null);
				}
			}
		});
	}

	public static void setAutoDisplay(boolean autoDisplay)
	{
		s_autoDisplay = autoDisplay;
	}

	public void setListener(NexageInterstitialListener listener)
	{
		m_listener = listener;
	}

	public void display(final NexageInterstitialCloseListener closeListener)
	{
		if (!m_received || m_listener == null)
		{
			return;
		}
		final Dialog dialog = new Dialog(m_activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		FrameLayout ad = new FrameLayout(m_activity);
		ad.setBackgroundColor(Color.rgb(30, 90, 200));
		Button close = new Button(m_activity);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		ad.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		dialog.setContentView(ad);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dismissed) {
				if (m_listener != null && closeListener != null)
				{
					closeListener.onInterstitialClose(NexageInterstitial.this);
				}
			}
		});
		dialog.show();
		m_listener.onInterstitialDisplay(this);
	}
}
