// Stand-in for the ad SDK's base ad view: the view type that listeners get.
package com.nexage.android;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class NexageBaseAdView extends FrameLayout
{
	NexageBaseAdView(Context context)
	{
		super(context);
	}
}
