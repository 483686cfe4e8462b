/*
 * Swaps a view's background on focus changes: the view gets a DrawableWrapper built around the
 * base drawable while it has focus, and the base drawable itself otherwise.
 */
package ru.valvonex.framework.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

import ru.valvonex.framework.utils.BaseUtils;

public class FocusChangeListener implements View.OnFocusChangeListener {
    private Drawable background;
    private Drawable backgroundOnFocus;

    public FocusChangeListener(Drawable background) {
        this.background = background;
        // Both constructors build the focused variant once, so each focus change only reassigns
        // one of two fixed drawables.
        this.backgroundOnFocus = new DrawableWrapper(background);
    }

    public FocusChangeListener(Drawable background, int opacity) {
        this.background = background;
        this.backgroundOnFocus = new DrawableWrapper(background, opacity, 0.0F);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            BaseUtils.setBackground(v, backgroundOnFocus);
        } else {
            BaseUtils.setBackground(v, background);
        }
    }
}
