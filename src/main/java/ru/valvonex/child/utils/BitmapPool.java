/*
 * Keeps weak references to the bitmaps it hands out, so it does not keep them alive, and recycle()
 * frees whichever are still in memory at once.
 */
package ru.valvonex.child.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BitmapPool {
	private List<WeakReference<Bitmap>> mPool = new ArrayList<WeakReference<Bitmap>>();

	public Bitmap add(Bitmap bitmap) {
		mPool.add(new WeakReference<Bitmap>(bitmap));
		return bitmap;
	}

	public Bitmap add(Resources res, int id, int reqWidth, int reqHeight) {
		Bitmap bitmap = BitmapUtils.readRes(res, id, reqWidth, reqHeight);
		return add(bitmap);
	}

	/**
	 * Recycles each bitmap that has not been collected yet and ignores any error from recycle().
	 * It then empties the list so the pool can be filled again.
	 */
	public synchronized void recycle() {
		for (WeakReference<Bitmap> item : mPool) {
			if (item.get() != null) {
				try {
					item.get().recycle();
				} catch (Throwable t) {
					;
				}
			}
		}
		mPool.clear();
	}
}
