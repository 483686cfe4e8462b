/*
 * Loads each typeface from assets once and caches it in a static field, which is reused by every
 * later call.
 */
package ru.valvonex.child.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontUtil {

	private static Typeface NazhdakNormal, NazhdakBold, DINAlternateBold;

	/**
	 * Later calls ignore the assets argument and return the cached face.
	 */
	public static final Typeface getNazdakNormal(AssetManager assets) {
		if (null == NazhdakNormal) {
			NazhdakNormal = Typeface.createFromAsset(assets, "fonts/nazhdak.otf");
		}
		return NazhdakNormal;
	}

	/**
	 * Builds the bold face by deriving it from the normal face, so the normal face is loaded first
	 * if needed.
	 */
	public static final Typeface getNazdakBold(AssetManager assets) {
		if (null == NazhdakBold) {
			NazhdakBold = Typeface.create(getNazdakNormal(assets), Typeface.BOLD);
		}

		return NazhdakBold;
	}

	/**
	 * The kids program's DIN Alternate Bold face, read once like the others.
	 */
	public static final Typeface getDINAlternateBold(AssetManager assets) {
		if (null == DINAlternateBold) {
			DINAlternateBold = Typeface.createFromAsset(assets, "fonts/DINAlternateBold.ttf");
		}
		return DINAlternateBold;
	}
}
