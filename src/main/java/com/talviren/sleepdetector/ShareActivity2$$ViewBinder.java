/*
 * Connects ShareActivity2's views to its fields and click handlers. bind looks up each required
 * view in the source and casts it into the matching target field. For the share and back buttons
 * it also installs a debouncing click listener that calls the target method of the same name.
 * unbind clears the four fields again.
 */
package com.talviren.sleepdetector;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ShareActivity2$$ViewBinder<T extends ShareActivity2> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description if the view is absent, so a layout lacking any
    // of these four views cannot bind at all.
    view = finder.findRequiredView(source, 2131099833, "field 'shareTitle'");
    target.shareTitle = finder.castView(view, 2131099833, "field 'shareTitle'");
    view = finder.findRequiredView(source, 2131099835, "field 'shareWebView'");
    target.shareWebView = finder.castView(view, 2131099835, "field 'shareWebView'");
    view = finder.findRequiredView(source, 2131099834, "field 'shareImageButton' and method 'shareImageButton'");
    target.shareImageButton = finder.castView(view, 2131099834, "field 'shareImageButton'");
    // The listener holds the final target, so a click calls into whichever activity instance was
    // bound.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.shareImageButton();
      }
    });
    view = finder.findRequiredView(source, 2131099764, "field 'backButton' and method 'backButton'");
    target.backButton = finder.castView(view, 2131099764, "field 'backButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.backButton();
      }
    });
  }

  /**
   * Only the fields are cleared here; the click listeners set in bind stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.shareTitle = null;
    target.shareWebView = null;
    target.shareImageButton = null;
    target.backButton = null;
  }
}
