/*
 * Declares show and close callbacks that each receive a RootFragment to act on.
 */
package com.talviren.sleepdetector.module.sleepscale.base;

public interface CloseFragment {
	void show(RootFragment rootFragment);
	void close(RootFragment rootFragment);
}
