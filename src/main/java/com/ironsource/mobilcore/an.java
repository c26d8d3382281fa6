package com.ironsource.mobilcore;

import android.util.Log;

// An error report; there is no report server, so it is sent to Android's log
final class an {
	private final ax.c type;
	private Throwable error;
	private String message;

	private an(ax.c type) {
		this.type = type;
	}

	static an a(ax.c type) {
		return new an(type);
	}

	an a(Throwable error) {
		this.error = error;
		return this;
	}

	an b(String message) {
		this.message = message;
		return this;
	}

	void a() {
		Log.e("MobileCore", type + ": " + message, error);
	}
}
