/*
 * Binds InputUserInfoActivity's fields to views in the source. Five clickable views (backButton,
 * confirmButton, headImg, ageTv, genderTv) each get a typed field and a debounced listener that
 * calls an activity method. nicknameEt, emailEt and mTitleTv are only stored. Each clicked view is
 * also kept here so that unbind can remove its listener; unbind nulls all eight activity fields
 * and a second call throws.
 */
package com.talviren.sleepdetector.module.settings;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talviren.sleepdetector.R;

public class InputUserInfoActivity_ViewBinding implements Unbinder {
  private InputUserInfoActivity target;

  private View backButtonView;

  private View confirmButtonView;

  private View headImgView;

  private View ageTvView;

  private View genderTvView;

  public InputUserInfoActivity_ViewBinding(InputUserInfoActivity target) {
    // Binds against the decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public InputUserInfoActivity_ViewBinding(final InputUserInfoActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'backButton'");
    // Here backButton is cast to ImageButton, so the layout's view with this id must be one or the
    // cast fails.
    target.backButton = Utils.castView(view, R.id.backButton, "field 'backButton'", ImageButton.class);
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.confirmButton, "field 'confirmButton' and method 'confirmButton'");
    target.confirmButton = Utils.castView(view, R.id.confirmButton, "field 'confirmButton'", Button.class);
    confirmButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmButton();
      }
    });
    // The id upload_head_img fills the field headImg, and a tap on it calls uploadHeadImgClick.
    view = Utils.findRequiredView(source, R.id.upload_head_img, "field 'headImg' and method 'uploadHeadImgClick'");
    target.headImg = Utils.castView(view, R.id.upload_head_img, "field 'headImg'", ImageView.class);
    headImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.uploadHeadImgClick();
      }
    });
    target.nicknameEt = Utils.findRequiredViewAsType(source, R.id.nicknameEt, "field 'nicknameEt'", EditText.class);
    target.emailEt = Utils.findRequiredViewAsType(source, R.id.emailEt, "field 'emailEt'", EditText.class);
    // A tap on ageTv calls chooseBir, not a method named after the field.
    view = Utils.findRequiredView(source, R.id.ageTv, "field 'ageTv' and method 'chooseBir'");
    target.ageTv = Utils.castView(view, R.id.ageTv, "field 'ageTv'", TextView.class);
    ageTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseBir();
      }
    });
    view = Utils.findRequiredView(source, R.id.genderTv, "field 'genderTv' and method 'genderTv'");
    target.genderTv = Utils.castView(view, R.id.genderTv, "field 'genderTv'", TextView.class);
    genderTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.genderTv();
      }
    });
    // mTitleTv is read from the shared titleTv id and gets no click handler.
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'mTitleTv'", TextView.class);
  }

  @Override
  public void unbind() {
    InputUserInfoActivity target = this.target;
    // target is nulled before the fields are cleared, so a repeated call throws here instead of
    // acting on a cleared activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backButton = null;
    target.confirmButton = null;
    target.headImg = null;
    target.nicknameEt = null;
    target.emailEt = null;
    target.ageTv = null;
    target.genderTv = null;
    target.mTitleTv = null;

    // Each stored view drops its listener so it no longer holds the activity.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    confirmButtonView.setOnClickListener(null);
    confirmButtonView = null;
    headImgView.setOnClickListener(null);
    headImgView = null;
    ageTvView.setOnClickListener(null);
    ageTvView = null;
    genderTvView.setOnClickListener(null);
    genderTvView = null;
  }
}
