/*
 * Fills ProductToActivity's mViewPager and circles fields from its layout and sends clicks on
 * goBtn and joinBtn to the activity methods of the same names, through Butter Knife's debouncing
 * listener. The constructor must run before unbind, and unbind works only once. It clears the
 * fields and both listeners, and a second call throws IllegalStateException.
 */
package com.talviren.sleepdetector.module.product;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talviren.sleepdetector.R;

public class ProductToActivity_ViewBinding implements Unbinder {
  private ProductToActivity target;

  private View view2131296594;

  private View view2131296625;

  public ProductToActivity_ViewBinding(ProductToActivity target) {
    // The decor view serves as the search root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public ProductToActivity_ViewBinding(final ProductToActivity target, View source) {
    this.target = target;

    View view;
    // Throws with the quoted description if the layout lacks the id or the view is not a
    // ViewPager.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.mViewPager, "field 'mViewPager'", ViewPager.class);
    target.circles = Utils.findRequiredViewAsType(source, R.id.circles, "field 'circles'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.goBtn, "method 'goBtn'");
    view2131296594 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBtn();
      }
    });
    // goBtn and joinBtn get no fields, only click listeners; their views stay in view2131296594
    // and view2131296625 so unbind can reach them.
    view = Utils.findRequiredView(source, R.id.joinBtn, "method 'joinBtn'");
    view2131296625 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.joinBtn();
      }
    });
  }

  @Override
  public void unbind() {
    ProductToActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.circles = null;

    // Removing the listeners releases the activity they call into, and nulling the fields drops
    // the views themselves.
    view2131296594.setOnClickListener(null);
    view2131296594 = null;
    view2131296625.setOnClickListener(null);
    view2131296625 = null;
  }
}
