package com.talviren.sleepdetector.view;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

/**
 * Adds no behaviour to the androidx PopupMenu. Every constructor hands its arguments straight to
 * the matching superclass constructor, so menu inflation, anchoring, gravity and styling are all
 * inherited unchanged.
 */
public class AttentionMenu extends PopupMenu {

    /**
     * Constructor to create a new popup menu with an anchor view.
     *
     * @param context the context the popup menu is running in, through which it
     *                can access the current theme, resources, etc.
     * @param anchor  the anchor view
     */
    public AttentionMenu(Context context, View anchor) {
        super(context, anchor);
    }

    /**
     * Constructor to create a new popup menu with an anchor view and alignment
     * gravity.
     *
     * @param context the context the popup menu is running in, through which it
     *                can access the current theme, resources, etc.
     * @param anchor  the anchor view
     * @param gravity the {@link android.view.Gravity} value for aligning the popup with its anchor
     */
    public AttentionMenu(Context context, View anchor, int gravity) {
        super(context, anchor, gravity);
    }

    /**
     * Constructor to create a new popup menu with an anchor view, alignment
     * gravity, and default style attributes.
     *
     * @param context      the context the popup menu is running in, through which
     *                     it can access the current theme, resources, etc.
     * @param anchor       the anchor view
     * @param gravity      the {@link android.view.Gravity} value for aligning the popup with its anchor
     * @param popupStyleAttr an attribute in the current theme that contains a
     *                     reference to a style resource that supplies default values for
     *                     the popup. (May be 0 to use the default style.)
     * @param popupStyleRes a resource identifier of a style resource that
     *                     supplies default values for the popup, used only if
     *                     popupStyleAttr is 0 or can not be found in the theme. (May be
     *                     0 to use the default style.)
     */
    public AttentionMenu(Context context, View anchor, int gravity, int popupStyleAttr, int popupStyleRes) {
        super(context, anchor, gravity, popupStyleAttr, popupStyleRes);
    }
}
