/*
 * Plain poster grid over an array of content items, with no selection or download state. Each row
 * only loads the poster URL built with the grid suffix into a poster view sized like the
 * DownloadsAdapter posters.
 */
package ru.valvonex.kids.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import ru.valvonex.child.R;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.kids.view.widget.spec.AsyncPoster;

public class EditDownloadsAdapter extends HolderAdapter<EditDownloadsAdapter.ViewHolder> {

    private ShortContentInfo[] mData;

    public EditDownloadsAdapter(final Context context) {
        super(context);
    }

    /**
     * Keeps the array itself, not a copy, so later changes to it show on the next refresh.
     */
    public void setData(final ShortContentInfo[] data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData != null ? mData.length : 0;
    }

    @Override
    public Object getItem(final int position) {
        return mData != null ? mData[position] : null;
    }

    @Override
    public ViewHolder onCreateViewHolder(final LayoutInflater inflater, int type) {
        return new ViewHolder(inflater.inflate(R.layout.poster_item, null));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ShortContentInfo data = mData[position];
        final String suffix = getContext().getString(R.string.poster_suffix_grid);
        holder.image.setUrl(data.getPoster(suffix), R.drawable.default_poster);
    }

    class ViewHolder extends HolderAdapter.ViewHolder {
        AsyncPoster image;

        public ViewHolder(final View convertView) {
            super(convertView);
            image = (AsyncPoster) convertView.findViewById(R.id.image);
            // Sizes are set once per inflated view, so recycled rows keep the same dimensions.
            image.setSizes(DownloadsAdapter.POSTER_WIDTH, DownloadsAdapter.POSTER_HEIGHT);
        }
    }


}
