/*
 * A RelativeLayout subclass that adds no behaviour of its own and has only the Context
 * constructor.
 */
package ru.valvonex.framework.widget;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Root of an activity with sliding menus: it holds the menus with the content, and the search
 * screen above them.
 */
public class SearchScreenLayout extends RelativeLayout {

    public SearchScreenLayout(Context context) {
        super(context);
    }
}
