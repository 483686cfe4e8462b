/*
 * Loads resource bitmaps in two decode passes, downsampling before the final exact scale to keep
 * memory low.
 */
package ru.valvonex.child.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

	/**
	 * Decodes a raster drawable at exactly reqWidth x reqHeight: bounds first, then a power-of-two
	 * sample that still covers the size, then a scale to it. A size of 0 or less keeps the decoded
	 * size.
	 */
	public static Bitmap readRes(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inScaled off there is no density scaling, so outWidth and outHeight are the image's
		// own pixel size.
		options.inScaled = false;
		BitmapFactory.decodeResource(res, resId, options);

		int sample = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			// Example: a 1000x800 image asked at 200x150 gets sample 4 (250x200), because 8 would
			// give 125x100, below the request.
			while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);

		if (bitmap == null || reqWidth <= 0 || reqHeight <= 0
				|| (bitmap.getWidth() == reqWidth && bitmap.getHeight() == reqHeight)) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
		// createScaledBitmap can return the same object, and recycling it then would destroy the
		// result.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	private BitmapUtils() {
	}
}
