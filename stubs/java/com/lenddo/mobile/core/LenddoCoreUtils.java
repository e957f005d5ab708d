// Stand-in for the maker's core SDK class of this name (not available here): builds themed button backgrounds.
package com.lenddo.mobile.core;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;

import dalmevel.lenddo.com.verifimelib.models.Theme;

/**
 * Helpers for themed views.
 */
public class LenddoCoreUtils {

    /**
     * Button background: primary dark when pressed, the background colour when disabled,
     * primary otherwise.
     */
    public static StateListDrawable makeButtonSelector(Context context, Theme theme) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(ContextCompat.getColor(context, theme.getColorPrimaryDark())));
        selector.addState(new int[]{-android.R.attr.state_enabled},
                new ColorDrawable(ContextCompat.getColor(context, theme.getColorBackground())));
        selector.addState(new int[]{},
                new ColorDrawable(ContextCompat.getColor(context, theme.getColorPrimary())));
        return selector;
    }
}
