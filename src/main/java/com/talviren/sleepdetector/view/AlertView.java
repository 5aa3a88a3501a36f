package com.talviren.sleepdetector.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A centred alert with a title, a message and a row of buttons. The listener gets this AlertView
 * and the button's position: -1 for the cancel button, then 0, 1, ... for the destructive
 * buttons followed by the other buttons. Any button closes the alert.
 */
public class AlertView {

    public enum Style {
        Alert
    }

    private static final int CANCEL_POSITION = -1;
    private static final int COLOR_TEXT = 0xff333333;
    private static final int COLOR_BUTTON = 0xff007aff;
    private static final int COLOR_DESTRUCTIVE = 0xffff3b30;
    private static final int COLOR_LINE = 0xffdddddd;

    private final Context context;
    private final OnItemClickListener onItemClickListener;
    private final Dialog dialog;
    private final float density;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        this.density = context.getResources().getDisplayMetrics().density;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.setMinimumWidth(dp(270));

        if (!TextUtils.isEmpty(title)) {
            TextView titleView = text(title, 18, COLOR_TEXT);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setPadding(dp(16), dp(18), dp(16), dp(4));
            content.addView(titleView);
        }
        if (!TextUtils.isEmpty(msg)) {
            TextView msgView = text(msg, 15, COLOR_TEXT);
            msgView.setPadding(dp(16), dp(8), dp(16), dp(18));
            content.addView(msgView);
        }

        List<String> destructiveList = destructive == null ? new ArrayList<String>() : Arrays.asList(destructive);
        List<String> otherList = others == null ? new ArrayList<String>() : Arrays.asList(others);
        int count = destructiveList.size() + otherList.size() + (cancel == null ? 0 : 1);
        // Two buttons stand side by side, any other number one above the other.
        boolean horizontal = count == 2;
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        if (cancel != null && horizontal) {
            addButton(buttons, cancel, COLOR_BUTTON, CANCEL_POSITION, true);
        }
        int position = 0;
        for (String text : destructiveList) {
            addButton(buttons, text, COLOR_DESTRUCTIVE, position++, horizontal);
        }
        for (String text : otherList) {
            addButton(buttons, text, COLOR_BUTTON, position++, horizontal);
        }
        if (cancel != null && !horizontal) {
            addButton(buttons, cancel, COLOR_BUTTON, CANCEL_POSITION, false);
        }
        View rule = new View(context);
        rule.setBackgroundColor(COLOR_LINE);
        content.addView(rule, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        content.addView(buttons);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
        dialog.setCanceledOnTouchOutside(true);
    }

    private TextView text(String text, int sizeSp, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private void addButton(LinearLayout parent, String label, int color, final int position, boolean horizontal) {
        if (parent.getChildCount() > 0) {
            View line = new View(context);
            line.setBackgroundColor(COLOR_LINE);
            parent.addView(line, horizontal
                    ? new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        TextView button = text(label, 17, color);
        button.setMinHeight(dp(44));
        button.setPadding(dp(8), dp(10), dp(8), dp(10));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(AlertView.this, position);
                }
            }
        });
        parent.addView(button, horizontal
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        return (int) (value * density + 0.5f);
    }

    /**
     * Whether the back key or a tap outside closes the alert (it closes without calling the
     * listener). Alerts are cancelable until this is called with false.
     */
    public AlertView setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
