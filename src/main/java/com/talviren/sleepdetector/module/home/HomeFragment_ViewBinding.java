/*
 * Wires the home fragment's battery image view to onBatteryIvClick through a debouncing click
 * listener; unbind removes that listener and drops both references.
 */
package com.talviren.sleepdetector.module.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talviren.sleepdetector.R;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  private View view7f090159;

  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.homeBatteryIv, "method 'onBatteryIvClick'");
    view7f090159 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBatteryIvClick();
      }
    });
  }

  @Override
  public void unbind() {
    // unbind may run only once, since target is nulled below; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f090159.setOnClickListener(null);
    view7f090159 = null;
  }
}
