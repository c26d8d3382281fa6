/*
 * Public entry point: init keeps the application context, starts the preloader's background task
 * and begins fetching each requested interstitial page. showInterstitial later shows that page in
 * a full-screen WebView dialog. It takes one of three paths, based on the loader's state and
 * stored data: wait behind the preloader, show at once, or report failure. init must run first,
 * because showInterstitial reads the loader that init creates.
 */
package com.ironsource.mobilcore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;

public final class MobileCore {
	public enum LOG_TYPE {
		DEBUG
	}

	public enum AD_UNITS {
		INTERSTITIAL
	}

	private static Context context;
	private static AdLoader interstitial;

	static Context getContext() {
		return context;
	}

	public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS... adUnits) {
		// The application context is kept in a static field rather than the activity, so it
		// outlives the activity passed in.
		context = activity.getApplicationContext();
		new Preloader.PreloadTask().execute();
		for (AD_UNITS adUnit : adUnits) {
			if (adUnit == AD_UNITS.INTERSTITIAL) {
				interstitial = new AdLoader();
				// The URL is the mobilecore.server system property followed by the page path. For
				// example, file:stubs/ gives file:stubs/interstitial.html?devHash=hash, and the
				// event id is INTERSTITIAL.
				interstitial.load(adUnit.name(),
						System.getProperty("mobilecore.server") + "interstitial.html?devHash=" + devHash);
			}
		}
	}

	public static void showInterstitial(final Activity activity, final AdLoader.LoadCallback callback) {
		// While the fetch runs, the preloader shows and a callback is installed that dismisses it
		// before showing the ad or reporting the failure. A second call during the same load
		// replaces that callback.
		if (interstitial.state == AdLoader.LoadState.LOADING) {
			Preloader.showPreloader(activity);
			interstitial.callback = new AdLoader.LoadCallback() {
				@Override
				public void onLoaded(String eventId, String data) {
					Preloader.dismissPreloader();
					showAd(activity, eventId, data, callback);
				}

				@Override
				public void onFailed(String eventId, Object data) {
					Preloader.dismissPreloader();
					if (callback != null)
						callback.onFailed(eventId, data);
				}
			};
		} else if (interstitial.data != null) {
			showAd(activity, AD_UNITS.INTERSTITIAL.name(), interstitial.data, callback);
		} else if (callback != null) {
			callback.onFailed(AD_UNITS.INTERSTITIAL.name(), null);
		}
	}

	private static void showAd(Activity activity, String eventId, String data, AdLoader.LoadCallback callback) {
		WebView view = new WebView(activity);
		view.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(view);
		dialog.show();
		if (callback != null)
			callback.onLoaded(eventId, data);
	}
}
