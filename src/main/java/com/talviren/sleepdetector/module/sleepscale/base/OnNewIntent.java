/*
 * Declares a single onNewIntent callback with no arguments and no result.
 */
package com.talviren.sleepdetector.module.sleepscale.base;

public interface OnNewIntent {
	void onNewIntent();
}
