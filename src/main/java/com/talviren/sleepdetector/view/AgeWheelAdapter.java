/*
 * Supplies consecutive integers from a minimum to a maximum, inclusive, as centered text items for
 * a spinner wheel. A format string can be given to render each value, otherwise plain decimal text
 * is used.
 */
package com.talviren.sleepdetector.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

//年龄自定义adapter
public class AgeWheelAdapter extends AbstractWheelTextAdapter {

    public static final int DEFAULT_MAX_VALUE = 9;

    private static final int DEFAULT_MIN_VALUE = 0;

    private int minValue;

    private int maxValue;

    private String format;


    public AgeWheelAdapter(Context context) {
        this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    public AgeWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public AgeWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);

        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            // Indexes map linearly to values, so with a range of 18 to 60, index 2 shows 20.
            // Indexes outside the item count return null.
            int value = minValue + index;
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // Both ends are included, so the defaults 0 and 9 give 10 items.
        return maxValue - minValue + 1;
    }

    @Override
    protected void configureTextView(TextView view) {
        super.configureTextView(view);
        // Centers each item label within its text view after the base class configuration is
        // applied.
        view.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
    }
}
