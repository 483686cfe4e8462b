/*
 * A PagedView with one extra call, smoothScrollToNext, which asks the pager to animate one item
 * past getCurrentItem(); ViewPager clamps that index to its last item.
 */
package ru.valvonex.framework.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pages of a tutorial, which a tap moves on one at a time.
 */
public class PagedViewTutorial extends PagedView {

    public PagedViewTutorial(Context context) {
        super(context);
    }

    public PagedViewTutorial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scrolls to the next page; on the last page it stays.
     */
    public void smoothScrollToNext() {
        setCurrentItem(getCurrentItem() + 1, true);
    }
}
