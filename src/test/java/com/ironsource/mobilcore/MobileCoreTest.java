/*
 * Robolectric tests for the preloader, frame loading and the interstitial flow. setUp builds a
 * fresh activity, clears the preloader's animation and calls init, which queues the preload task
 * and the interstitial fetch. finishTasks then drains both before any assertion about dialogs. The
 * shared callback records each event as a string, so each test can check the order and count of
 * calls.
 */
package com.ironsource.mobilcore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MobileCoreTest {
	private Activity activity;
	private final List<String> events = new ArrayList<>();
	private final AdLoader.LoadCallback callback = new AdLoader.LoadCallback() {
		public void onLoaded(String eventId, String data) {
			events.add("loaded " + eventId);
		}

		public void onFailed(String eventId, Object data) {
			events.add("failed " + eventId);
		}
	};

	// Waits for the AsyncTasks started so far, then runs what they posted to the main thread
	public static void finishTasks() throws Exception {
		// SERIAL_EXECUTOR runs tasks one at a time in submission order, so once this empty task
		// completes, every task queued before it has finished.
		FutureTask<Void> done = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(done);
		done.get();
		// onPostExecute results are posted to the main looper; idling it delivers them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static View content(Dialog dialog) {
		// setContentView places the view inside the android.R.id.content frame, so that frame's
		// first child is the view the dialog was given.
		return ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		new Preloader.PreloadTask().onPostExecute(null); // no animation from an earlier test
		// Each test starts with a fetch pending, so the first showInterstitial sees LOADING.
		MobileCore.init(activity, "hash", MobileCore.LOG_TYPE.DEBUG, MobileCore.AD_UNITS.INTERSTITIAL);
	}

	@Test
	public void preloaderShowsProgressUntilTheBundledAnimationIsReadyThenRunsIt() throws Exception {
		Preloader.showPreloader(activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Before the preload task has unpacked the animation, the preloader shows a progress bar.
		assertTrue(((ViewGroup) content(dialog)).getChildAt(0) instanceof ProgressBar);
		Preloader.dismissPreloader();
		assertFalse(dialog.isShowing());

		finishTasks();
		// After the task finishes, three frame files exist in files/preloader.
		assertEquals(3, new File(MobileCore.getContext().getFilesDir(), "preloader").list().length);
		Preloader.showPreloader(activity);
		// Runs whatever showPreloader posted to the main thread before the view is inspected.
		shadowOf(Looper.getMainLooper()).idle();
		dialog = ShadowDialog.getLatestDialog();
		View view = ((ViewGroup) content(dialog)).getChildAt(0);
		assertTrue(view instanceof ImageView);
		AnimationDrawable animation = (AnimationDrawable) view.getBackground();
		assertEquals(3, animation.getNumberOfFrames());
		assertTrue(animation.isRunning());
		Preloader.dismissPreloader();
		assertFalse(dialog.isShowing());
		assertFalse(animation.isRunning());

		Preloader.showPreloader(activity);
		dialog = ShadowDialog.getLatestDialog();
		// After the dialog is cancelled and dismissed, showing the preloader on another activity
		// must create a new dialog, not reuse the cancelled one.
		dialog.cancel(); // the back key
		Preloader.dismissPreloader();
		Preloader.showPreloader(Robolectric.buildActivity(Activity.class).setup().get());
		assertNotSame(dialog, ShadowDialog.getLatestDialog());
		Preloader.dismissPreloader();
	}

	@Test
	public void loadAnimationAtRateGivesEachFrameItsOwnBitmapAtTheRate() throws Exception {
		String folder = MobileCore.getContext().getFilesDir() + "/frames/";
		assertTrue(ZipUtils.unzip(MobileCore.class.getResourceAsStream("fallback/preloader.zip"), folder));
		// Both the plain and the blurred decode must yield separate bitmaps.
		for (boolean blur : new boolean[] { false, true }) {
			AnimationDrawable animation = Preloader.loadAnimationAtRate(folder, 20, blur);
			// An identity set counts distinct Bitmap objects, so frames that shared one reused
			// decode target would count once.
			Set<Bitmap> frames = Collections.newSetFromMap(new IdentityHashMap<>());
			for (int i = 0; i < animation.getNumberOfFrames(); i++)
				frames.add(((BitmapDrawable) animation.getFrame(i)).getBitmap());
			assertEquals(3, frames.size());
			// At a rate of 20, each frame lasts 1000 / 20 = 50 ms, so three frames total 150 ms.
			assertEquals(3 * 50, Preloader.getTotalDuration(animation));
		}
		File empty = new File(MobileCore.getContext().getFilesDir(), "empty");
		empty.mkdirs();
		// A folder with no frames makes loading throw with the message No Files.
		assertEquals("No Files",
				assertThrows(Exception.class, () -> Preloader.loadAnimationAtRate(empty.getPath(), 20, false)).getMessage());
	}

	@Test
	public void interstitialShowsPreloaderThenTheAdThenAtOnce() throws Exception {
		MobileCore.showInterstitial(activity, callback);
		Dialog preloader = ShadowDialog.getLatestDialog();
		assertTrue(preloader.isShowing());

		// Once the fetch of the stub page completes, the preloader is dismissed and a separate ad
		// dialog shows the page.
		finishTasks();
		assertFalse(preloader.isShowing());
		Dialog ad = ShadowDialog.getLatestDialog();
		assertNotSame(preloader, ad);
		assertTrue(shadowOf((WebView) content(ad)).getLastLoadDataWithBaseURL().data.contains("mobileCore interstitial ad"));
		assertEquals(List.of("loaded INTERSTITIAL"), events);

		// The load has already finished, so this call shows the stored page at once without a
		// preloader and fires onLoaded a second time.
		MobileCore.showInterstitial(activity, callback);
		assertNotSame(ad, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(List.of("loaded INTERSTITIAL", "loaded INTERSTITIAL"), events);
	}

	@Test
	public void failedLoadDismissesPreloaderAndShowsNoAd() throws Exception {
		// A file: URL under a missing directory makes the fetch throw, so the loader reports
		// failure. The property is restored to file:stubs/ in finally, so later tests still load
		// the stub.
		System.setProperty("mobilecore.server", "file:missing/");
		try {
			MobileCore.init(activity, "hash", MobileCore.LOG_TYPE.DEBUG, MobileCore.AD_UNITS.INTERSTITIAL);
		} finally {
			System.setProperty("mobilecore.server", "file:stubs/");
		}
		MobileCore.showInterstitial(activity, callback);
		Dialog preloader = ShadowDialog.getLatestDialog();
		finishTasks();
		assertFalse(preloader.isShowing());
		// After a failed load no new dialog appears, so the latest dialog is still the first
		// preloader, and onFailed fires directly.
		MobileCore.showInterstitial(activity, callback);
		assertSame(preloader, ShadowDialog.getLatestDialog());
		assertEquals(List.of("failed INTERSTITIAL", "failed INTERSTITIAL"), events);
	}
}
