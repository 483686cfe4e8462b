/*
 * Exposes PromoIndicator's dot selection as setActiveDot. The index goes to select unchanged, so
 * its valid range is whatever select accepts.
 */
package ru.valvonex.kids.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import ru.valvonex.child.ui.controls.PromoIndicator;

/**
 * Row of dots, one per page, with the active page's dot selected: the child program's promo
 * indicator under the names the kids screens use.
 */
public class PageIndicator extends PromoIndicator {

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActiveDot(int index) {
        select(index);
    }
}
