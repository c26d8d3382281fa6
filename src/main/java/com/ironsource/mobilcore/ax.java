package com.ironsource.mobilcore;

final class ax {
	enum c {
		REPORT_TYPE_ERROR
	}
}
