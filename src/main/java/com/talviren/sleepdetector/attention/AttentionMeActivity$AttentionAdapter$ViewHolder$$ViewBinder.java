/*
 * ButterKnife binder for the row holder of the attention adapter. bind resolves seven views of one
 * list row from the source, casts each to its field's type and stores it on the holder. unbind
 * nulls the same seven fields.
 */
package com.talviren.sleepdetector.attention;

import android.view.View;

import butterknife.ButterKnife;

import com.talviren.sleepdetector.R;

public class AttentionMeActivity$AttentionAdapter$ViewHolder$$ViewBinder<T extends AttentionMeActivity$AttentionAdapter$ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair finds the view by id and then casts it through castView, so a row layout lacking
    // one of these ids, or holding a view of another type, fails here rather than on later use;
    // the description string names the field in that failure.
    view = finder.findRequiredView(source, R.id.txt_me_attentions_me_name, "field 'nameTextView'");
    target.nameTextView = finder.castView(view, R.id.txt_me_attentions_me_name, "field 'nameTextView'");
    view = finder.findRequiredView(source, R.id.btn_att_result_agree, "field 'agreeBtn'");
    target.agreeBtn = finder.castView(view, R.id.btn_att_result_agree, "field 'agreeBtn'");
    view = finder.findRequiredView(source, R.id.txt_me_attentions_want, "field 'requestTextView'");
    target.requestTextView = finder.castView(view, R.id.txt_me_attentions_want, "field 'requestTextView'");
    view = finder.findRequiredView(source, R.id.roundimg_me_attentions, "field 'attentionRoundImageView'");
    target.attentionRoundImageView = finder.castView(view, R.id.roundimg_me_attentions, "field 'attentionRoundImageView'");
    view = finder.findRequiredView(source, R.id.btn_me_attentions_refuse, "field 'refuseBtn'");
    target.refuseBtn = finder.castView(view, R.id.btn_me_attentions_refuse, "field 'refuseBtn'");
    view = finder.findRequiredView(source, R.id.btn_me_attentions_status, "field 'statueBtn'");
    target.statueBtn = finder.castView(view, R.id.btn_me_attentions_status, "field 'statueBtn'");
    view = finder.findRequiredView(source, R.id.id_me_attentions_add_addlyt, "field 'addAttentionLinearLayout'");
    target.addAttentionLinearLayout = finder.castView(view, R.id.id_me_attentions_add_addlyt, "field 'addAttentionLinearLayout'");
  }

  /**
   * Only the holder's view references are cleared; the views themselves and the holder's adapter
   * field are left as they are.
   */
  @Override public void unbind(T target) {
    target.nameTextView = null;
    target.agreeBtn = null;
    target.requestTextView = null;
    target.attentionRoundImageView = null;
    target.refuseBtn = null;
    target.statueBtn = null;
    target.addAttentionLinearLayout = null;
  }
}
