/*
 * Declares one key-down callback that takes the key code and KeyEvent and returns a boolean.
 */
package com.talviren.sleepdetector.module.sleepscale.base;

import android.view.KeyEvent;

public interface KeyCallBack {
	boolean onKeyDown(int keyCode, KeyEvent event);
}
