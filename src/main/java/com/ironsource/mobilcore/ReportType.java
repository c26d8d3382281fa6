/*
 * Kinds of error report; ErrorReport prefixes each logged message with the chosen constant.
 */
package com.ironsource.mobilcore;

enum ReportType {
	REPORT_TYPE_ERROR
}
