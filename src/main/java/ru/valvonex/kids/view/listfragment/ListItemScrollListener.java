/*
 * Callback pair that reports item changes and supplies a view's vertical coordinate.
 */
package ru.valvonex.kids.view.listfragment;

import android.view.View;

public interface ListItemScrollListener {
    void itemChanged(boolean itemChanged);
    int getItemViewCoordinateY(View view);
}
