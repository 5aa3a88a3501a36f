/*
 * Builds a full-width popup from the layout_weather_popupwindow layout, as tall as its content,
 * over a translucent dark background. The popup takes focus, and its change-address entry opens
 * ChangeAddressActivity through the context passed to the constructor.
 */
package com.talviren.sleepdetector.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.module.changeaddress.ChangeAddressActivity;

public class WeatherPopupWindow extends PopupWindow {
    private View mMenuView;

    public WeatherPopupWindow(final Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.layout_weather_popupwindow, null);
        setContentView(mMenuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus lets the popup receive key events such as Back while it is shown.
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x90000000);
        setBackgroundDrawable(dw);
        mMenuView.findViewById(R.id.layout_weatherpop_changeraddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the activity from whatever context created the popup; the popup itself is
                // not dismissed here.
                context.startActivity(new Intent(context, ChangeAddressActivity.class));
            }
        });
    }

}
