/*
 * Feeds a HorizontalListView with related items through HolderAdapter's holder scheme.
 * onCreateViewHolder inflates the player's episode row, and the Holder hides the parts that only
 * an episode uses. onBindViewHolder sets the poster and the title from the ShortContentInfo at
 * that position. The adapter is also the list's scroll listener, pausing image fetching while a
 * fling runs.
 */
package ru.valvonex.kids.media;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import ru.valvonex.child.R;
import ru.valvonex.client.view.widget.images.loader.ImageFetcher;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.widget.HorizontalListView;
import ru.valvonex.kids.adapter.HolderAdapter;
import ru.valvonex.kids.view.widget.images.AsyncImageViewLinear;

/**
 * Horizontal list of the related content shown in the player, a poster and a title each, in the
 * rows of the episode list. The whole list comes at once, so nothing loads on scrolling.
 */
public class RelatedAdapter extends HolderAdapter<RelatedAdapter.Holder> implements HorizontalListView.OnScrollListener {

    /**
     * The items shown, replaced whole by setData; null counts as an empty list.
     */
    private ShortContentInfo[] mData;

    public RelatedAdapter(Activity activity) {
        super(activity);
    }

    public void setData(ShortContentInfo[] data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData != null ? mData.length : 0;
    }

    @Override
    public ShortContentInfo getItem(int position) {
        return mData != null ? mData[position] : null;
    }

    @Override
    public Holder onCreateViewHolder(LayoutInflater inflater, int type) {
        // Inflated without a parent, so the row root's layout params from XML are not applied.
        return new Holder(inflater.inflate(R.layout.item_player_episode, null));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ShortContentInfo info = getItem(position);
        // The poster URL is built with the grid suffix; default_poster is the placeholder passed
        // with it.
        holder.image.setUrl(info.getPoster(getContext().getString(R.string.poster_suffix_grid)), R.drawable.default_poster);
        holder.title.setText(info.title);
    }

    @Override
    public void onScroll(HorizontalListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(HorizontalListView view, int scrollState) {
        // As in the episode list, images wait while a fling (2) runs.
        ImageFetcher.getInstance().setPauseWork(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
    }

    /**
     * Looks up the row's views once, so binding only sets values.
     */
    static class Holder extends HolderAdapter.ViewHolder {
        AsyncImageViewLinear image;
        TextView title;

        public Holder(View view) {
            super(view);
            image = (AsyncImageViewLinear) view.findViewById(R.id.image);
            title = (TextView) view.findViewById(R.id.episode_title);
            // The row is an episode's; a related item has no number and is never the one playing.
            view.findViewById(R.id.episode_number).setVisibility(View.GONE);
            view.findViewById(R.id.current_episode_hover).setVisibility(View.GONE);
        }
    }
}
