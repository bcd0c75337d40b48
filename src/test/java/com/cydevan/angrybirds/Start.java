/*
 * Launches App the way Android would, then plays a fixed script: banner request, show and hide;
 * expandable request and show; interstitial request, show and close. Each step is followed by
 * enough looper time for its posted work and slides to finish. Logs go to standard output, so the
 * run serves as a printed trace rather than a check.
 */
package com.cydevan.angrybirds;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cydevan.ka3d.App;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: Android (Robolectric) launches App, then this plays the game's native code, driving
 * the three wrappers, and prints what the native library receives. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void playTheGame() throws InterruptedException
	{
		// Sends the libgame messages, and every other log, to the console as they are logged.
		ShadowLog.stream = System.out;
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.cydevan.angrybirds");
		App app = Robolectric.buildActivity(App.class, launch).setup().get();
		ShadowLooper ui = shadowOf(Looper.getMainLooper());

		AdViewWrapper banner = new AdViewWrapper(app, 1, "game", "Game", "1.0", "Company");
		banner.requestAd("banner");
		ui.idleFor(Duration.ofMillis(500));
		banner.show();
		ui.idleFor(Duration.ofMillis(800));
		banner.hide();
		// 800 ms covers the 700 ms hide slide, so the hiding callback is sent before the next
		// wrapper starts.
		ui.idleFor(Duration.ofMillis(800));

		ExpandableAdWrapper expandable = new ExpandableAdWrapper(app, 2);
		expandable.requestExpandableAd();
		ui.idleFor(Duration.ofMillis(500));
		expandable.showExpandableAd();

		InterstitialAdWrapper interstitial = new InterstitialAdWrapper(app, 3, "interstitial");
		interstitial.requestInterstitialAd();
		ui.idle();
		interstitial.showInterstitialAd();
		ShadowDialog.getLatestDialog().dismiss();
		ui.idle();

		final CountDownLatch done = new CountDownLatch(1);
		app.runOnGLThread(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		// Returns once the GL thread has run every earlier callback, so the printed trace is
		// complete. With no timeout, it blocks for as long as the GL thread does not run.
		done.await();
	}
}
