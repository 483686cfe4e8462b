/*
 * Shows each Promotion of a list as a center-cropped ImageView. It loads the landscape thumbnail
 * through the shared ImageLoader, or uses the no_thumb drawable when there is no thumbnail path.
 * The adapter keeps the caller's list and only a weak reference to the context. dispose clears
 * that list, so the caller's list is emptied too.
 */
package ru.valvonex.child.ui.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.List;

import ru.valvonex.child.R;
import ru.valvonex.child.data.Promotion;
import ru.valvonex.child.data.Thumbnail;

public class PromoAdapter extends BaseAdapter {
	
	// chunks
	private List<Promotion> mData;
	// resources
	private WeakReference<Context> mContextRef;
	private SparseArray<ImageView> mViewHolder;
	/**
	 * Static, so every instance shares one size, and the last adapter constructed sets it for all.
	 */
	private static ViewGroup.LayoutParams imageLP;

	public PromoAdapter(Context ctx, List<Promotion> data, int imgWidth, int imgHeight) {
		mContextRef = new WeakReference<Context>(ctx);
		mData = data;
		imageLP = new ViewGroup.LayoutParams(imgWidth, imgHeight);
		mViewHolder = new SparseArray<ImageView>(8);
	}
	
	public void dispose() {
		if (mViewHolder != null) {
			mViewHolder.clear();
			mViewHolder = null;
		}
		if (mContextRef != null) {
			mContextRef.clear();
			mContextRef = null;
		}
		if (mData != null) {
			mData.clear();
			mData = null;
		}
	}

	@Override 
	public int getCount() {
		// After dispose mData is null and the adapter reports zero items.
		return mData == null ? 0 : mData.size();
	}

	@Override 
	public Object getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override 
	public long getItemId(int position) {
		return position;
	}

	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are reused from convertView when one is given; the cast assumes the list only
		// hands back ImageViews made here.
		ImageView v = (ImageView)convertView;
		if (v == null) {
			v = mViewHolder.get(position);
		}
		if (v == null) {
			v = new ImageView(mContextRef.get());
		}
		v.setLayoutParams(imageLP);
		v.setScaleType(ImageView.ScaleType.CENTER_CROP);

		Thumbnail thumb = mData.get(position).getThumbnailLandscape();
        if (thumb == null || thumb.path == null) {
			v.setImageResource(R.drawable.no_thumb);
        } else {
            ImageLoader.getInstance().displayImage(thumb.path, v);
		}
		return v;
	}

	@Override public boolean hasStableIds() {
		return true;
	}

	@Override public boolean isEmpty() {
		return getCount() == 0;
	}

}
