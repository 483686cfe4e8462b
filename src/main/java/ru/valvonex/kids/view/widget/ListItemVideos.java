/*
 * Wraps a VideoGridView that shows a grid of mCount videos as one list row. getView creates the
 * grid the first time. On every call it then passes in the current videos, the horizontal padding
 * and both listeners. A setter called on this item therefore reaches the view at the next getView.
 */
package ru.valvonex.kids.view.widget;

import android.view.LayoutInflater;
import android.view.View;

import ru.valvonex.child.R;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.kids.view.IListItem;
import ru.valvonex.kids.view.MainFragment;
import ru.valvonex.kids.view.VideoGridView;

/**
 * The ListItem is used to display a grid of videos
 */
public class ListItemVideos implements IListItem{
	private final MainFragment mFragment;
	private final int mCount;
	private final int padding;
	private OnItemClickListener<Video> mItemClickListener;
	private OnDoubleClickListener<Video> mDoubleClickListener;
	private VideoGridView mSelectionsView;
	private Video[] mVideo;
	
	public ListItemVideos(MainFragment fragment, int count, OnItemClickListener<Video> clickListener) {
		mFragment = fragment;
		mCount = count;
		// Horizontal padding read once from a dimension resource and applied to the left and right
		// of the grid.
		padding = (int) fragment.getActivity().getResources().getDimension(R.dimen.item_series_margin_horizontal);
		mItemClickListener = clickListener;
	}

	public void setVideos(Video[] videos) {
		this.mVideo = videos;
	}
	
	@Override
	public int getType() {
		// Type 4 marks video grid rows; the other item kinds shown use 3, 5 and 8.
		return 4;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		// A recycled convertView is expected to be a VideoGridView, because this item returns
		// nothing else.
		if(convertView == null) {
			convertView = new VideoGridView(mFragment, mCount, mItemClickListener);
		}
		mSelectionsView = (VideoGridView) convertView;
		mSelectionsView.setVideos(mVideo);
		mSelectionsView.setPadding(padding, 0, padding, 0);
		// Set again on every bind, so a listener changed after construction also reaches recycled
		// grids.
		mSelectionsView.setOnItemClickListener(mItemClickListener);
		mSelectionsView.setOnDoubleClickListener(mDoubleClickListener);
		return convertView;
	}

	public void setOnItemClickListener(OnItemClickListener<Video> listener) {
		mItemClickListener = listener;
	}

	public void setOnDoubleClickListener(OnDoubleClickListener<Video> listener) {
		mDoubleClickListener = listener;
	}

}
