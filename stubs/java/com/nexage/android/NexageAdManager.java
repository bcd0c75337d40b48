// Stand-in for the ad SDK's settings: there is no ad server, so they are only kept here.
package com.nexage.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NexageAdManager
{
	public static boolean s_logging = true;
	public static String s_cn;
	public static String s_applicationName;
	public static String s_applicationVersion;
	public static String s_companyName;
	public static int s_videoHeuristic;

	public static void setLogging(boolean logging)
	{
		s_logging = logging;
	}

	public static void setCn(String cn)
	{
		s_cn = cn;
	}

	public static void setApplicationName(String name)
	{
		s_applicationName = name;
	}

	public static void setApplicationVersion(String version)
	{
		s_applicationVersion = version;
	}

	public static void setCompanyName(String name)
	{
		s_companyName = name;
	}

	public static void setVideoHeuristic(int heuristic)
	{
		s_videoHeuristic = heuristic;
	}

	/** With no ad server, a request is filled when the device has a connected network. */
	static boolean isFilled(Context context)
	{
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return network != null && network.isConnected();
	}
}
