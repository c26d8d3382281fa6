package com.ironsource.mobilcore;

import android.util.Log;

// An error report; there is no report server, so it is sent to Android's log
final class ErrorReport {
	private final ReportType type;
	private Throwable error;
	private String message;

	private ErrorReport(ReportType type) {
		this.type = type;
	}

	/**
	 * Setters return this, so a report is built and sent in one chain.
	 */
	static ErrorReport create(ReportType type) {
		return new ErrorReport(type);
	}

	ErrorReport setError(Throwable error) {
		this.error = error;
		return this;
	}

	ErrorReport setMessage(String message) {
		this.message = message;
		return this;
	}

	void send() {
		// An unset message prints as "null"; with a null error only the text is logged.
		Log.e("MobileCore", type + ": " + message, error);
	}
}
