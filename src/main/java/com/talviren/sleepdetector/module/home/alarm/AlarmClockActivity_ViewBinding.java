/*
 * Binds the alarm clock screen's views to fields of AlarmClockActivity and routes clicks on four
 * of them to the activity's handler methods. The constructor looks up each view by id under source
 * and fails if one is absent or has the wrong type. unbind reverses this by nulling the fields and
 * detaching the listeners, and it may run only once.
 */
package com.talviren.sleepdetector.module.home.alarm;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import antistatic.spinnerwheel.WheelVerticalView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talviren.sleepdetector.R;

public class AlarmClockActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the bindings as already released.
   */
  private AlarmClockActivity target;

  /**
   * Views that carry click listeners, kept so unbind can detach them.
   */
  private View backButtonView;
  private View startButtonView;
  private View stopButtonView;
  private View ivMusicView;

  public AlarmClockActivity_ViewBinding(AlarmClockActivity target) {
    // Uses the activity's window decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  public AlarmClockActivity_ViewBinding(final AlarmClockActivity target, View source) {
    this.target = target;

    View view;
    // The description string names both the field and the click method. It appears only in the
    // error thrown when the id is missing or the view's type does not match.
    view = Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'backButton'");
    target.backButton = Utils.castView(view, R.id.backButton, "field 'backButton'", ImageButton.class);
    backButtonView = view;
    // DebouncingOnClickListener drops repeat taps that arrive before the current click has been
    // handled, so rapid taps call backButton() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backButton();
      }
    });
    target.hourWheelVerticalView = Utils.findRequiredViewAsType(source, R.id.hourWheelVerticalView, "field 'hourWheelVerticalView'", WheelVerticalView.class);
    target.minsWheelVerticalView = Utils.findRequiredViewAsType(source, R.id.minsWheelVerticalView, "field 'minsWheelVerticalView'", WheelVerticalView.class);
    target.wheelHourTv = Utils.findRequiredViewAsType(source, R.id.wheelHourTv, "field 'wheelHourTv'", TextView.class);
    target.wheelMinTv = Utils.findRequiredViewAsType(source, R.id.wheelMinTv, "field 'wheelMinTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.startButton, "field 'startButton' and method 'startButton'");
    target.startButton = Utils.castView(view, R.id.startButton, "field 'startButton'", Button.class);
    startButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.stopButton, "field 'stopButton' and method 'stopButton'");
    target.stopButton = Utils.castView(view, R.id.stopButton, "field 'stopButton'", Button.class);
    stopButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stopButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_music, "field 'iv_music' and method 'setRingstone'");
    target.iv_music = Utils.castView(view, R.id.iv_music, "field 'iv_music'", ImageView.class);
    ivMusicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setRingstone();
      }
    });
    target.mTimeRangeTv = Utils.findRequiredViewAsType(source, R.id.timeRangeTv, "field 'mTimeRangeTv'", TextView.class);
  }

  @Override
  public void unbind() {
    AlarmClockActivity target = this.target;
    // A second call fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backButton = null;
    target.hourWheelVerticalView = null;
    target.minsWheelVerticalView = null;
    target.wheelHourTv = null;
    target.wheelMinTv = null;
    target.startButton = null;
    target.stopButton = null;
    target.iv_music = null;
    target.mTimeRangeTv = null;

    // Removing the listeners stops these views from holding references to the activity.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    startButtonView.setOnClickListener(null);
    startButtonView = null;
    stopButtonView.setOnClickListener(null);
    stopButtonView = null;
    ivMusicView.setOnClickListener(null);
    ivMusicView = null;
  }
}
