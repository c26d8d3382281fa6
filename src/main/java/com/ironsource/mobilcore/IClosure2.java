package com.ironsource.mobilcore;

final class IClosure2 implements Runnable {
	@Override
	public final void run() {
		Preloader.setAnimating(true);
	}
}
