/*
 * Declares a single-method callback that receives an untyped object on dismissal.
 */
package com.talviren.sleepdetector.view;

public interface OnDismissListener {
    void onDismiss(Object object);
}
