/*
 * Loads one ad page over the network on an AsyncTask and reports the outcome on the main thread. A
 * page string goes to onLoaded, and a failed read goes to onFailed with null data, each through a
 * new AdLoaderCallback that wraps this loader. MobileCore reads state and data and sets callback
 * directly on these package-visible fields.
 */
package com.ironsource.mobilcore;

import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

public final class AdLoader {
	public interface LoadCallback {
		void onLoaded(String eventId, String data);

		void onFailed(String eventId, Object data);
	}

	enum LoadState {
		LOADING, READY
	}

	String data;
	LoadCallback callback;
	LoadState state;

	// Fetches the ad page in the background and hands it to AdLoaderCallback on the main thread
	void load(final String eventId, final String url) {
		// This is set before the task starts, so a showInterstitial call made during the fetch
		// sees LOADING and installs its own callback.
		state = LoadState.LOADING;
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try (InputStream in = new URL(url).openStream()) {
					return new String(in.readAllBytes(), "UTF-8");
				} catch (Exception e) {
					ErrorReport.create(ReportType.REPORT_TYPE_ERROR).setError(e).send();
					return null;
				}
			}

			@Override
			protected void onPostExecute(String page) {
				if (page != null)
					new AdLoaderCallback(AdLoader.this).onLoaded(eventId, page);
				else
					new AdLoaderCallback(AdLoader.this).onFailed(eventId, null);
			}
		}.execute();
	}
}
