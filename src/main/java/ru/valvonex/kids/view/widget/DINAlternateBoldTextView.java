/*
 * TextView whose three constructors each load the DIN Alternate Bold typeface through FontUtil
 * from the context's assets. Each applies it after the superclass constructor, so it replaces any
 * typeface that XML attributes or a style set.
 */
package ru.valvonex.kids.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.valvonex.child.utils.FontUtil;

/**
 * TextView set in the DIN Alternate Bold face.
 */
public class DINAlternateBoldTextView extends TextView {

    public DINAlternateBoldTextView(Context context) {
        super(context);
        setTypeface(FontUtil.getDINAlternateBold(context.getAssets()));
    }

    public DINAlternateBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontUtil.getDINAlternateBold(context.getAssets()));
    }

    public DINAlternateBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(FontUtil.getDINAlternateBold(context.getAssets()));
    }
}
