/*
 * Wires an ArticleActivtiy's web view and two image buttons to views found in a source, and
 * detaches them again. bind looks up each required view by its integer id and casts it into the
 * matching target field. For the two buttons it also installs a debouncing click listener that
 * calls back or share. unbind nulls the same three fields.
 */
package com.talviren.sleepdetector;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

public class ArticleActivtiy$$ViewBinder<T extends com.talviren.sleepdetector.ArticleActivtiy> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when no view has this id, so a layout
    // without it stops binding at this point.
    view = finder.findRequiredView(source, 2131099658, "field 'webView'");
    target.webView = finder.castView(view, 2131099658, "field 'webView'");
    view = finder.findRequiredView(source, 2131099757, "field 'backButton_article' and method 'back'");
    target.backButton_article = finder.castView(view, 2131099757, "field 'backButton_article'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.back();
        }
      });
    view = finder.findRequiredView(source, 2131099758, "field 'shareImageButton_article' and method 'share'");
    target.shareImageButton_article = finder.castView(view, 2131099758, "field 'shareImageButton_article'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.share();
        }
      });
  }

  @Override public void unbind(T target) {
    target.webView = null;
    target.backButton_article = null;
    target.shareImageButton_article = null;
  }
}
