/*
 * Declares a single-method callback receiving an untyped clicked object and its position.
 */
package com.talviren.sleepdetector.view;

public interface OnItemClickListener {
    void onItemClick(Object object, int position);
}
