/*
 * Connects ShareActivity2's annotated view fields and click methods to the views of its layout,
 * using ButterKnife's helpers. ButterKnife.bind in ShareActivity2.initWidget creates it. The
 * constructor looks up each view by id, casts it into the target's fields, and routes clicks on
 * the back and share buttons through debouncing listeners to the target's methods. unbind reverses
 * all of this.
 */
package com.talviren.sleepdetector.module.pushshare;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talviren.sleepdetector.R;

public class ShareActivity2_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value marks the binding as already released.
     */
    private ShareActivity2 target;

    /**
     * The clickable views are kept so unbind can remove their listeners.
     */
    private View backButtonView;
    private View shareImageButtonView;

    public ShareActivity2_ViewBinding(ShareActivity2 target) {
        // Binds against the activity's whole window, so all four ids must be in the layout that
        // setContentView installed.
        this(target, target.getWindow().getDecorView());
    }

    public ShareActivity2_ViewBinding(final ShareActivity2 target, View source) {
        this.target = target;

        View view;
        // Throws if the id is missing from the layout. The description string names the field and
        // method for the error message.
        view = Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'backButton'");
        target.backButton = Utils.castView(view, R.id.backButton, "field 'backButton'", ImageButton.class);
        backButtonView = view;
        // DebouncingOnClickListener ignores a second click that arrives before the first has been
        // handled, so a fast double tap does not run backButton twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.backButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.shareImageButton, "field 'shareImageButton' and method 'shareImageButton'");
        target.shareImageButton = Utils.castView(view, R.id.shareImageButton, "field 'shareImageButton'", ImageButton.class);
        shareImageButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.shareImageButton();
            }
        });
        // These two views have no click handlers, so only their fields are filled.
        target.shareTitle = Utils.findRequiredViewAsType(source, R.id.shareTitle, "field 'shareTitle'", TextView.class);
        target.shareWebView = Utils.findRequiredViewAsType(source, R.id.shareWebView, "field 'shareWebView'", WebView.class);
    }

    @Override
    public void unbind() {
        ShareActivity2 target = this.target;
        // A second unbind fails here, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.backButton = null;
        target.shareImageButton = null;
        target.shareTitle = null;
        target.shareWebView = null;

        // Removing the listeners stops the anonymous classes from keeping the activity reachable
        // through the views.
        backButtonView.setOnClickListener(null);
        backButtonView = null;
        shareImageButtonView.setOnClickListener(null);
        shareImageButtonView = null;
    }
}
