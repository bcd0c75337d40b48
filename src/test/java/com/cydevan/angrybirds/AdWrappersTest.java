/*
 * Drives each ad wrapper against a freshly launched App under Robolectric, then checks the views
 * the wrapper leaves in the root layout and the ordered callback strings that reach the game's
 * native library. Posted UI work runs when idleFor advances the main looper. nativeCalls first
 * drains that work, then waits for the GL thread, then reads the log. The handles 1, 2 and 3 tag
 * the banner, expandable and interstitial callbacks, so each string shows which wrapper sent it.
 */
package com.cydevan.angrybirds;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.cydevan.ka3d.App;
import com.nexage.android.NexageAdManager;
import com.nexage.android.NexageAdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Drives the wrappers as the game's native code does and reads what its native library gets. */
@RunWith(RobolectricTestRunner.class)
public class AdWrappersTest
{
	private Intent m_launch;
	private App m_app;

	@Before
	public void launch()
	{
		// The test startShowsRootAndRunsNativeCodeOnGLThread checks that this intent resolves to
		// App, so launch builds the real launcher activity.
		m_launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.cydevan.angrybirds");
		// setup takes the activity through create, start and resume, so the GL view is resumed and
		// its thread accepts queued work.
		m_app = Robolectric.buildActivity(App.class, m_launch).setup().get();
	}

	private void idleFor(long milliseconds)
	{
		// Runs every main-looper task due within the given span, delayed ones included. With 0 it
		// runs only what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
	}

	/** Runs what is due on the UI thread, waits for the GL thread, and returns what native code got. */
	private List<String> nativeCalls() throws InterruptedException
	{
		// Runs the posted requests first, so that their callbacks can be queued onto the GL thread
		// before the barrier is.
		idleFor(0);
		final CountDownLatch barrier = new CountDownLatch(1);
		// The GL queue runs in order, so when the barrier runs every callback queued earlier has
		// already finished.
		m_app.runOnGLThread(new Runnable() {
			public void run() {
				barrier.countDown();
			}
		});
		// The timeout turns a stalled GL thread into a failed test instead of a hang.
		assertTrue(barrier.await(10, TimeUnit.SECONDS));
		List<String> calls = new ArrayList<>();
		// The log keeps growing through the test, so each call returns every message since launch.
		// After two banner requests the list has 2 entries, not 1.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("libgame"))
		{
			calls.add(item.msg);
		}
		return calls;
	}

	private NexageAdView adView()
	{
		// Child 0 is the GL view added in onCreate, so the first ad view a wrapper adds is
		// expected at index 1.
		return (NexageAdView) m_app.m_rootViewGroup.getChildAt(1);
	}

	/** A filled banner, shown once so that it is laid out. */
	private AdViewWrapper shownBanner() throws InterruptedException
	{
		AdViewWrapper banner = new AdViewWrapper(m_app, 1, "kind", "name", "1.2", "company");
		banner.requestAd("banner");
		assertEquals(asList("requestAdCallback handle=1 success=true"), nativeCalls());
		idleFor(500);
		banner.show();
		// 800 ms outlasts the 700 ms slide asserted below, so the banner has finished sliding in
		// when this returns.
		idleFor(800);
		return banner;
	}

	/** The vertical offset that a slide gives at the fraction of its run. */
	private static float offsetAt(Animation slide, float fraction)
	{
		Transformation transformation = new Transformation();
		float[] values = new float[9];
		// Zero sizes and a start time of 0 let the animation be sampled at a chosen time. With a
		// duration of 700, a fraction of 1 samples at 700 ms and a fraction of 0 samples at 0 ms.
		slide.initialize(0, 0, 0, 0);
		slide.setStartTime(0);
		slide.getTransformation((long) (fraction * slide.getDuration()), transformation);
		transformation.getMatrix().getValues(values);
		// MTRANS_Y is the vertical translation in the 3x3 matrix, so this is the y offset in
		// pixels.
		return values[Matrix.MTRANS_Y];
	}

	@Test
	public void startShowsRootAndRunsNativeCodeOnGLThread() throws InterruptedException
	{
		assertEquals(App.class.getName(), m_launch.getComponent().getClassName());
		assertTrue(m_app.m_rootViewGroup.isShown());
		final Thread[] glThread = new Thread[1];
		m_app.runOnGLThread(new Runnable() {
			public void run() {
				glThread[0] = Thread.currentThread();
				// The callback is called directly from the GL thread, as native code would call
				// it, to prove it is logged from there.
				new ExpandableAdWrapper(m_app, 9).onExpandableAdReady(9);
			}
		});
		assertEquals(asList("onExpandableAdReady handle=9"), nativeCalls());
		assertNotSame(Looper.getMainLooper().getThread(), glThread[0]);
	}

	@Test
	public void bannerSettingsGoToAdManager()
	{
		new AdViewWrapper(m_app, 1, "kind", "name", "1.2", "company");
		// s_logging starts true, so false here shows that the constructor turned logging off.
		assertFalse(NexageAdManager.s_logging);
		assertEquals(asList("kind", "name", "1.2", "company"), asList(NexageAdManager.s_cn, NexageAdManager.s_applicationName, NexageAdManager.s_applicationVersion, NexageAdManager.s_companyName));
	}

	@Test
	public void bannerRequestAddsHiddenTopRightViewThenRollsItOver() throws InterruptedException
	{
		AdViewWrapper banner = new AdViewWrapper(m_app, 1, "kind", "name", "1.2", "company");
		banner.requestAd("banner");
		NexageAdView view = adView();
		assertEquals(View.GONE, view.getVisibility());
		int[] rules = ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
		assertEquals(asList("requestAdCallback handle=1 success=true"), nativeCalls());
		// Forcing the view visible checks that the rollover within 500 ms puts it back to GONE
		// while it has not been shown.
		view.setVisibility(View.VISIBLE);
		idleFor(500);
		assertEquals(View.GONE, view.getVisibility());

		// A second request is expected to reuse the same view: two callbacks in total, and still
		// two children (the GL view and one ad view).
		banner.requestAd("other");
		assertEquals(2, nativeCalls().size());
		assertEquals(2, m_app.m_rootViewGroup.getChildCount());
	}

	@Test
	public void bannerShowSlidesDownWithoutHidingCallback() throws InterruptedException
	{
		AdViewWrapper banner = shownBanner();
		// Calling show on a banner that is already shown is expected to start the slide again, not
		// fail.
		banner.show();
		Animation slide = adView().getAnimation();
		assertEquals(View.VISIBLE, adView().getVisibility());
		assertTrue(slide.getInterpolator() instanceof LinearInterpolator);
		assertEquals(700, slide.getDuration());
		// The slide starts one view height above the view's place and ends at it: for a height of
		// 50 px, -50 at 0 ms and 0 at 700 ms.
		assertEquals(-adView().getHeight(), offsetAt(slide, 0), 0);
		assertEquals(0, offsetAt(slide, 1), 0);
		idleFor(800);
		// A request while the banner is shown must keep it visible and add only its
		// requestAdCallback, with no hidingFinishedCallback.
		banner.requestAd("banner");
		idleFor(500);
		assertEquals(View.VISIBLE, adView().getVisibility());
		assertEquals(2, nativeCalls().size());
	}

	@Test
	public void bannerHideSlidesUpThenEndsGoneWithCallback() throws InterruptedException
	{
		shownBanner().hide();
		Animation slide = adView().getAnimation();
		assertEquals(700, slide.getDuration());
		// A positive height keeps the check below from passing trivially as -0 against 0.
		assertTrue(adView().getHeight() > 0);
		assertEquals(-adView().getHeight(), offsetAt(slide, 1), 0);
		idleFor(800);
		assertEquals(View.GONE, adView().getVisibility());
		// Index 0 is the requestAdCallback from shownBanner.
		assertEquals("hidingFinishedCallback handle=1", nativeCalls().get(1));
	}

	@Test
	public void expandableRequestShowAndUserActionsReachNativeCode() throws InterruptedException
	{
		ExpandableAdWrapper expandable = new ExpandableAdWrapper(m_app, 2);
		expandable.requestExpandableAd();
		assertEquals(asList("onExpandableAdReady handle=2"), nativeCalls());
		NexageAdView view = adView();
		float density = m_app.getResources().getDisplayMetrics().density;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// The dp sizes are rounded to pixels by adding 0.5 before truncating. At density 1.0 the
		// view is 410 x 120 px, at 1.5 it is 615 x 180 px.
		assertEquals((int) (410 * density + 0.5f), params.width);
		assertEquals((int) (120 * density + 0.5f), params.height);
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
		view.setVisibility(View.VISIBLE);
		idleFor(500);
		assertEquals(View.GONE, view.getVisibility());

		expandable.showExpandableAd();
		// A request while the ad is shown must leave it VISIBLE and send only onExpandableAdReady.
		expandable.requestExpandableAd();
		idleFor(500);
		assertEquals(View.VISIBLE, view.getVisibility());
		view.performClick();
		// The first click expands the ad and the second closes it, which is expected to leave the
		// view GONE.
		view.performClick();
		assertEquals(View.GONE, view.getVisibility());
		expandable.showExpandableAd();
		// A long click on the shown ad hides it and is reported as onExpandableAdHidden.
		view.performLongClick();
		assertEquals(View.GONE, view.getVisibility());
		expandable.requestExpandableAd();
		assertEquals(asList("onExpandableAdReady handle=2", "onExpandableAdDisplays handle=2", "onExpandableAdReady handle=2", "onExpandableAdExpanded handle=2", "onExpandableAdClosed handle=2", "onExpandableAdDisplays handle=2", "onExpandableAdHidden handle=2", "onExpandableAdReady handle=2"), nativeCalls());
	}

	@Test
	public void interstitialSettingsGoToAdManager()
	{
		// Clearing the value first means the 9 below can only come from the wrapper's constructor,
		// not from an earlier test.
		NexageAdManager.setVideoHeuristic(0);
		new InterstitialAdWrapper(m_app, 3, "interstitial");
		assertEquals(9, NexageAdManager.s_videoHeuristic);
	}

	@Test
	public void interstitialRequestThenShowThenClose() throws InterruptedException
	{
		InterstitialAdWrapper interstitial = new InterstitialAdWrapper(m_app, 3, "interstitial");
		interstitial.requestInterstitialAd();
		// A repeated request while an ad is ready is expected to add no second setVideoReady.
		interstitial.requestInterstitialAd();
		assertEquals(asList("setVideoReady handle=3 ready=true"), nativeCalls());
		assertNull(ShadowDialog.getLatestDialog());
		interstitial.showInterstitialAd();
		closeShownInterstitial();
		// Showing again without a new request must open no dialog and send only ready=false.
		interstitial.showInterstitialAd();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(asList("setVideoReady handle=3 ready=true", "setVideoReady handle=3 ready=false", "fullScreenAdDisappeared handle=3 segmented=false", "setVideoReady handle=3 ready=false"), nativeCalls());
	}

	@Test
	public void interstitialRequestAndShowDisplaysAtOnce() throws InterruptedException
	{
		// requestAndShowInterstitialAd is expected to display the ad as soon as it arrives,
		// without any setVideoReady callback.
		new InterstitialAdWrapper(m_app, 3, "interstitial").requestAndShowInterstitialAd();
		closeShownInterstitial();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(asList("fullScreenAdDisappeared handle=3 segmented=false"), nativeCalls());
	}

	private void closeShownInterstitial()
	{
		// The first idle runs the posted request and display, so the dialog exists. The second
		// idle runs what the dismissal posts.
		idleFor(0);
		ShadowDialog.getLatestDialog().dismiss();
		idleFor(0);
	}

	@Test
	public void withoutNetworkEveryRequestFails() throws InterruptedException
	{
		// With no active network, every request is expected to fail and report it once.
		shadowOf(m_app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		new AdViewWrapper(m_app, 1, "kind", "name", "1.2", "company").requestAd("banner");
		new ExpandableAdWrapper(m_app, 2).requestExpandableAd();
		new InterstitialAdWrapper(m_app, 3, "interstitial").requestAndShowInterstitialAd();
		assertEquals(asList("requestAdCallback handle=1 success=false", "onFailedToReceiveExpandableAd handle=2", "setVideoReady handle=3 ready=false"), nativeCalls());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void showAndHideBeforeAnyRequestDoNothing() throws InterruptedException
	{
		AdViewWrapper banner = new AdViewWrapper(m_app, 1, "kind", "name", "1.2", "company");
		banner.show();
		banner.hide();
		new ExpandableAdWrapper(m_app, 2).showExpandableAd();
		idleFor(800);
		// One child means that show and hide before any request added no ad view.
		assertEquals(1, m_app.m_rootViewGroup.getChildCount());
		assertTrue(nativeCalls().isEmpty());
	}
}
