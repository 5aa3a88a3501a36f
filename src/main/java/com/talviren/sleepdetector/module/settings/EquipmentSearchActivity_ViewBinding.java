/*
 * Connects an EquipmentSearchActivity to its layout. The two-argument constructor finds each
 * required view by id in the source view, casts it to the field's type and stores it on the
 * activity. It also attaches debounced click listeners that call the activity's backButton,
 * equipmentSearchBtn and equipmentRqCode methods. The three clicked views are also kept in this
 * object's own fields so that unbind can remove their listeners later. unbind works once: it nulls
 * every field the constructor set on the activity and drops the listeners.
 */
package com.talviren.sleepdetector.module.settings;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talviren.sleepdetector.R;

public class EquipmentSearchActivity_ViewBinding implements Unbinder {
  private EquipmentSearchActivity target;

  /**
   * Kept only so unbind can remove the click listener; the activity's own backButton field is
   * cleared separately.
   */
  private View backButtonView;

  private View equipmentSearchBtnView;

  private View equipmentRqCodeView;

  /**
   * Binds against the window's decor view, so the activity's content view must already be set or
   * the required lookups throw.
   */
  public EquipmentSearchActivity_ViewBinding(EquipmentSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EquipmentSearchActivity_ViewBinding(final EquipmentSearchActivity target, View source) {
    this.target = target;

    View view;
    // The description text appears only in the error raised when the id is missing; the same view
    // is both the backButton field and the click source.
    view = Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'backButton'");
    target.backButton = Utils.castView(view, R.id.backButton, "field 'backButton'", TextView.class);
    backButtonView = view;
    // The debouncing listener drops rapid repeat taps before doClick forwards to the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backButton();
      }
    });
    // Field names and ids differ here: layoutStart comes from layoutOne, and below layoutSearching
    // comes from layoutTwo, searchingRadarView from itemTwo and searchResultView from itemThree.
    target.layoutStart = Utils.findRequiredView(source, R.id.layoutOne, "field 'layoutStart'");
    target.equipmentTitleTv = Utils.findRequiredViewAsType(source, R.id.equipmentTitleTv, "field 'equipmentTitleTv'", TextView.class);
    target.equipmentStateTv = Utils.findRequiredViewAsType(source, R.id.equipmentStateTv, "field 'equipmentStateTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.equipmentSearchBtn, "field 'equipmentSearchBtn' and method 'equipmentSearchBtn'");
    target.equipmentSearchBtn = Utils.castView(view, R.id.equipmentSearchBtn, "field 'equipmentSearchBtn'", Button.class);
    equipmentSearchBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.equipmentSearchBtn();
      }
    });
    target.equipmentProductView = Utils.findRequiredView(source, R.id.equipmentProductView, "field 'equipmentProductView'");
    target.layoutSearching = Utils.findRequiredView(source, R.id.layoutTwo, "field 'layoutSearching'");
    target.equipmentAnimIv = Utils.findRequiredViewAsType(source, R.id.equipmentAnimIv, "field 'equipmentAnimIv'", ImageView.class);
    target.searchingRadarView = Utils.findRequiredView(source, R.id.itemTwo, "field 'searchingRadarView'");
    target.searchResultView = Utils.findRequiredView(source, R.id.itemThree, "field 'searchResultView'");
    target.mListView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mListView'", RecyclerView.class);
    // equipmentRqCode has a click handler but no field on the activity, so the only reference to
    // it is kept here.
    view = Utils.findRequiredView(source, R.id.equipmentRqCode, "method 'equipmentRqCode'");
    equipmentRqCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.equipmentRqCode();
      }
    });
  }

  @Override
  public void unbind() {
    EquipmentSearchActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backButton = null;
    target.layoutStart = null;
    target.equipmentTitleTv = null;
    target.equipmentStateTv = null;
    target.equipmentSearchBtn = null;
    target.equipmentProductView = null;
    target.layoutSearching = null;
    target.equipmentAnimIv = null;
    target.searchingRadarView = null;
    target.searchResultView = null;
    target.mListView = null;

    // Removing the listeners means the views no longer hold the activity through the anonymous
    // listener classes.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    equipmentSearchBtnView.setOnClickListener(null);
    equipmentSearchBtnView = null;
    equipmentRqCodeView.setOnClickListener(null);
    equipmentRqCodeView = null;
  }
}
