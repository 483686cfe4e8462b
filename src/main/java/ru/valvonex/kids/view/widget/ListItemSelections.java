/*
 * List row of type 2 that shows a ViewSelectionsGrid built for the fragment with a fixed count. It
 * binds the current selections every time getView runs. The horizontal padding is read once from
 * base_margin_horizontal and is applied on non-tablets only.
 */
package ru.valvonex.kids.view.widget;

import android.view.LayoutInflater;
import android.view.View;

import ru.valvonex.child.R;
import ru.valvonex.framework.model.value.Selection;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.kids.view.IListItem;
import ru.valvonex.kids.view.MainFragment;
import ru.valvonex.kids.view.ViewSelectionsGrid;

public class ListItemSelections implements IListItem {

    private ViewSelectionsGrid mSelectionsView;
    private Selection[] mSelections;
    private final int mCount;
    private final MainFragment mFragment;
    private final int padding;

    public ListItemSelections(MainFragment fragment, int count) {
        mFragment = fragment;
        mCount = count;
        padding = (int)fragment.getActivity().getResources().getDimension(R.dimen.base_margin_horizontal);
    }

    public void setSelections(Selection[] selections) {
        // Takes effect at the next getView. The grid already on screen is not updated here.
        mSelections = selections;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        // The cast below relies on a recycled convertView coming from a row of this type.
        if (convertView == null) {
            convertView = new ViewSelectionsGrid(mFragment, mCount);
        }
        mSelectionsView = (ViewSelectionsGrid) convertView;
        ((ViewSelectionsGrid) convertView).setSelections(mSelections);

        if (!BaseUtils.isTablet()) {
            mSelectionsView.setPadding(padding, 0, padding, 0);
        }

        return convertView;
    }

}
