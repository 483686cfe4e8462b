/*
 * Shows a fixed number of selection tiles in a horizontal row of equal-width slots, filled from a
 * Selection array by setSelections. Each bound tile is tagged with its Selection and clicks on it
 * go to onClick. onClick puts the selection's title and id into a Bundle and asks the fragment to
 * open the selection screen.
 */
package ru.valvonex.kids.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.valvonex.child.R;
import ru.valvonex.framework.model.value.Selection;
import ru.valvonex.kids.view.widget.images.AsyncImageViewLinear;

public class ViewSelectionsGrid extends LinearLayout implements
        View.OnClickListener {

    private Holder[] holders;

    /**
     * The default is replaced in init by the constructor's count.
     */
    private int mCount = 2;

    private MainFragment mFragment;

    public class Holder {
        public ViewGroup container;
        public AsyncImageViewLinear imageView;
        public TextView titleView;
    }

    public ViewSelectionsGrid(MainFragment fragment, int count) {
        super(fragment.getActivity());
        init(fragment, count);
    }

    private void init(MainFragment fragment, int count) {
        mFragment = fragment;
        // Must be set before initViews and setWeightSum, which both depend on it.
        mCount = count;
        setOrientation(HORIZONTAL);
        setWeightSum(mCount);
        initViews();

    }

    private void initViews() {
        holders = new Holder[mCount];
        for (int i = 0; i < mCount; i++) {
            Holder holder = new Holder();
            View v = inflate(getContext(), R.layout.item_selection_grid, null);
            holder.imageView = (AsyncImageViewLinear) v.findViewById(R.id.poster);
            holder.titleView = (TextView) v.findViewById(R.id.title);
            holder.container = (ViewGroup) v;
            // Zero width with weight 1 out of mCount splits the row evenly between tiles.
            final LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT,
                    1);
            addView(v, params);
            holders[i] = holder;
        }
    }

    public int getCount() {
        return mCount;
    }

    /**
     * A null payload is ignored entirely, so tiles keep whatever they showed before.
     */
    public void setSelections(Selection[] payload) {
        if (payload != null) {
            for (int i = 0; i < mCount; i++) {
                final boolean empty = (i >= payload.length) || (payload[i] == null);
                if (!empty) {
                    Selection sel = payload[i];
                    final String previewUrl = sel.getThumb(mFragment.getString(R.string.selection_suffix_list));
                    final String imageUrl = sel.getThumb(mFragment.getString(R.string.selection_suffix_grid));
                    holders[i].imageView.setUrl(imageUrl, previewUrl, 0);
                    holders[i].titleView.setText(sel.title);
                    holders[i].container.setOnClickListener(this);
                    holders[i].container.setTag(sel);
                }
                // INVISIBLE keeps the empty slot's width so the filled tiles do not stretch.
                holders[i].container.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    /**
     * i must lie in 0..count-1; it returns the holder rather than the Selection.
     */
    public Holder getItem(int i) {
        return holders[i];
    }


    @Override
    public void onClick(View v) {
        // Views without a Selection tag fall through and the click does nothing.
        final Selection selection = (Selection) v.getTag();
        if (selection != null) {
            final Bundle bundle = new Bundle();
            bundle.putString("selection_title", selection.title);
            bundle.putInt("selection_id", selection.id);
            mFragment.showFragmentTwo(bundle, MainActivity.FRAGMENT_SELECTION);
        }
    }
}
