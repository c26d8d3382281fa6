/*
 * A Robolectric test that launches MainActivity and drains the queued background tasks. It then
 * checks that the WebView with id 100 loaded the local start page, and that the newest dialog
 * holds a WebView whose loaded data contains the interstitial marker text.
 */
package com.brarorex.emde;

import static com.ironsource.mobilcore.MobileCoreTest.content;
import static com.ironsource.mobilcore.MobileCoreTest.finishTasks;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startLoadsTheStartPageAndShowsTheInterstitial() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the queued fetches and their main-thread results before the checks, so that the ad
		// dialog exists by then.
		finishTasks();
		assertEquals("https://localhost/index.html", shadowOf((WebView) activity.findViewById(100)).getLastLoadedUrl());
		WebView ad = (WebView) content(ShadowDialog.getLatestDialog());
		assertTrue(shadowOf(ad).getLastLoadDataWithBaseURL().data.contains("mobileCore interstitial ad"));
	}
}
