/*
 * Relays load results to an AdLoader: success stores the data, and either outcome notifies the
 * loader's callback if one is set, then marks the loader READY.
 */
package com.ironsource.mobilcore;

final class AdLoaderCallback implements AdLoader.LoadCallback{
	final AdLoader adLoader;
	AdLoaderCallback(AdLoader adloader) {
		adLoader = adloader;
	}
	@Override
	public final void onLoaded(final String eventId, final String data) {
		adLoader.data = data;
		if(adLoader.callback != null)
			adLoader.callback.onLoaded(eventId, data);
		adLoader.state = AdLoader.LoadState.READY;	
	}
	@Override
	public final void onFailed(final String eventId, final Object data) {
		if(adLoader.callback != null)
			adLoader.callback.onFailed(eventId, null);
		adLoader.state = AdLoader.LoadState.READY;	
	}
}
