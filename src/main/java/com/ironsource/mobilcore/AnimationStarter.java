/*
 * A Runnable that, when run, switches Preloader's animating flag on.
 */
package com.ironsource.mobilcore;

final class AnimationStarter implements Runnable {
	@Override
	public final void run() {
		Preloader.setAnimating(true);
	}
}
