/*
 * Shows one of two bitmaps, a normal image and a selected one, in an ImageView added to a caller's
 * ViewGroup. Both bitmaps are taken from the BitmapPool up front at the rect's size, so
 * setSelected only swaps references. The owner positions the view by calling layout() from its own
 * onLayout.
 */
package ru.valvonex.child.ui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ru.valvonex.child.utils.BitmapPool;

public class SelectableImageView {
	private Bitmap mNormal;
	private Bitmap mSelected;
	private ImageView mImg;
	private Rect mRect;
	
	public SelectableImageView(Context c, int normal, int selected, ViewGroup root, Rect rect, BitmapPool pool) {
		mRect = rect;
		
		mNormal = pool.add(c.getResources(), normal, mRect.width(), mRect.height());
		mSelected = pool.add(c.getResources(), selected, mRect.width(), mRect.height());
		mImg = new ImageView(c);
		mImg.setLayoutParams(new ViewGroup.LayoutParams(mRect.width(), mRect.height()));
		mImg.setImageBitmap(mNormal);
		
		root.addView(mImg);
	}
	
	/**
	 * The id goes on the inner ImageView, which is the view that click listeners receive.
	 */
	public void setId(int id) {
		mImg.setId(id);
	}
	
	public void setOnClickListener(View.OnClickListener listener) {
		mImg.setOnClickListener(listener);
	}
	
	public void setSelected(boolean val) {
		mImg.setImageBitmap(val ? mSelected : mNormal);
	}
	
	public void layout() {
		mImg.layout(mRect.left, mRect.top, mRect.right, mRect.bottom);
	}
	
	public void dispose() {
		// Drops the references without recycling the bitmaps.
		mImg.setImageBitmap(null);
		mNormal = null;
		mSelected = null;
	}
}
