/*
 * Connects AlarmClockActivity's views and click handlers by resource id, then clears them again.
 * bind looks up each required view in source and casts it into the matching target field. For
 * iv_music, stopButton, backButton and startButton it also installs a DebouncingOnClickListener
 * that calls the activity method the quoted text names. unbind nulls the nine fields so the
 * activity no longer holds the views. bind has to run after the layout holding these ids is set,
 * which AlarmClockActivity.initViews does through ButterKnife.bind.
 */
package com.talviren.sleepdetector.home;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

public class AlarmClockActivity$$ViewBinder<T extends AlarmClockActivity> implements ViewBinder<T> {
  /**
   * findRequiredView fails when an id is missing from source, so a layout lacking any of these ids
   * cannot be bound. The quoted strings only name the field or method in that failure message.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131099794, "field 'minsWheelVerticalView'");
    target.minsWheelVerticalView = finder.castView(view, 2131099794, "field 'minsWheelVerticalView'");
    // The same view object gets both the field and a click listener. The debouncing listener drops
    // a click that follows another before the first has been handled, so a quick double tap calls
    // setRingstone once.
    view = finder.findRequiredView(source, 2131099791, "field 'iv_music' and method 'setRingstone'");
    target.iv_music = finder.castView(view, 2131099791, "field 'iv_music'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.setRingstone();
        }
      });
    view = finder.findRequiredView(source, 2131099799, "field 'stopButton' and method 'stopButton'");
    target.stopButton = finder.castView(view, 2131099799, "field 'stopButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.stopButton();
        }
      });
    view = finder.findRequiredView(source, 2131099792, "field 'hourWheelVerticalView'");
    target.hourWheelVerticalView = finder.castView(view, 2131099792, "field 'hourWheelVerticalView'");
    view = finder.findRequiredView(source, 2131099764, "field 'backButton' and method 'backButton'");
    target.backButton = finder.castView(view, 2131099764, "field 'backButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.backButton();
        }
      });
    view = finder.findRequiredView(source, 2131099798, "field 'startButton' and method 'startButton'");
    target.startButton = finder.castView(view, 2131099798, "field 'startButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.startButton();
        }
      });
    view = finder.findRequiredView(source, 2131099793, "field 'wheelHourTv'");
    target.wheelHourTv = finder.castView(view, 2131099793, "field 'wheelHourTv'");
    view = finder.findRequiredView(source, 2131099795, "field 'wheelMinTv'");
    target.wheelMinTv = finder.castView(view, 2131099795, "field 'wheelMinTv'");
    view = finder.findRequiredView(source, 2131099796, "field 'mTimeRangeTv'");
    target.mTimeRangeTv = finder.castView(view, 2131099796, "field 'mTimeRangeTv'");
  }

  /**
   * Only the fields are cleared; the listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.minsWheelVerticalView = null;
    target.iv_music = null;
    target.stopButton = null;
    target.hourWheelVerticalView = null;
    target.backButton = null;
    target.startButton = null;
    target.wheelHourTv = null;
    target.wheelMinTv = null;
    target.mTimeRangeTv = null;
  }
}
