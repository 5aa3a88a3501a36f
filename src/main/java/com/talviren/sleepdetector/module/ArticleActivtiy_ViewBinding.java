/*
 * Connects ArticleActivtiy's annotated fields and click methods to the views of its layout, and
 * undoes that in unbind. The one-argument constructor searches the activity's decor view. The
 * two-argument constructor looks up each view by id, assigns it to the target field, and attaches
 * a debounced click listener that calls back or share. The views with listeners are also kept here
 * so unbind can detach them.
 */
package com.talviren.sleepdetector.module;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talviren.sleepdetector.R;

public class ArticleActivtiy_ViewBinding implements Unbinder {
  private ArticleActivtiy target;

  private View backButtonArticleView;
  private View shareImageButtonArticleView;

  public ArticleActivtiy_ViewBinding(ArticleActivtiy target) {
    this(target, target.getWindow().getDecorView());
  }

  public ArticleActivtiy_ViewBinding(final ArticleActivtiy target, View source) {
    this.target = target;

    View view;
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    // findRequiredView throws if the id is missing from source. Its message names both the field
    // and the method, so the failure points at the right annotation.
    view = Utils.findRequiredView(source, R.id.backButton_article, "field 'backButton_article' and method 'back'");
    target.backButton_article = Utils.castView(view, R.id.backButton_article, "field 'backButton_article'", ImageButton.class);
    backButtonArticleView = view;
    // The debouncing listener ignores further clicks until the current one has been handled on the
    // main thread, so a quick double tap calls back only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.shareImageButton_article, "field 'shareImageButton_article' and method 'share'");
    target.shareImageButton_article = Utils.castView(view, R.id.shareImageButton_article, "field 'shareImageButton_article'", ImageButton.class);
    shareImageButtonArticleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.share();
      }
    });
  }

  @Override
  public void unbind() {
    ArticleActivtiy target = this.target;
    // A second unbind throws, because the first one has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.backButton_article = null;
    target.shareImageButton_article = null;

    // The listeners are removed as well as the fields nulled, so the views stop holding the
    // activity through the anonymous listener classes.
    backButtonArticleView.setOnClickListener(null);
    backButtonArticleView = null;
    shareImageButtonArticleView.setOnClickListener(null);
    shareImageButtonArticleView = null;
  }
}
