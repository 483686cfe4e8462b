/*
 * Describes a piece of catalog content, such as a film or a series, and picks image URLs for it
 * from its thumbnail list by image type. getThumbUrl is the base lookup and caches its result in
 * thumbUrl. getSerialImage and getRelatedImage try their own image type first, write any match
 * into that same cache, and otherwise fall back to getThumbUrl. getThumbByWidth adds a size path
 * segment to the base URL, chosen from a width table that is shared by all instances and grows as
 * new widths are asked for.
 */
package ru.valvonex.child.data;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseContent extends BaseEntity {

	private static final long serialVersionUID = -3681139310104920681L;
	public static final String TABLET_VIDEO_INFO = "172x264";
	public static final String TABLET_CATALOG = "172x264";
	public static final String TABLET_RELATED_CATALOG = "137x212";

	/**
	 * Static table from image width to the path segment for that size, shared by all instances.
	 * getThumbByWidth adds each new width it is asked for, so the table only grows.
	 */
	@SuppressLint("UseSparseArrays")
	private static Map<Integer, String> imageSizes = new HashMap<Integer, String>();
	static {
		imageSizes.put(172, "/172x264/");
		imageSizes.put(165, "/165x253/");
		imageSizes.put(147, "/147x225/");
		imageSizes.put(143, "/143x217/");
		imageSizes.put(137, "/137x212/");
		imageSizes.put(134, "/134x204/");
		imageSizes.put(129, "/129x198/");
		imageSizes.put(128, "/128x196/");
		imageSizes.put(116, "/116x179/");
		imageSizes.put(115, "/115x176/");
		imageSizes.put(103, "/103x157/");
		imageSizes.put( 97, "/97x147/" );
		imageSizes.put( 90, "/90x140/" );
		imageSizes.put( 88, "/88x135/" );
		imageSizes.put( 86, "/86x132/" );
		imageSizes.put( 81, "/81x124/" );
		imageSizes.put( 74, "/74x113/" );
		imageSizes.put( 71, "/71x107/" );
		imageSizes.put( 66, "/66x99/" );
		imageSizes.put( 55, "/55x84/" );
		imageSizes.put( 41, "/41x62/" );
		imageSizes.put( 35, "/35x54/" );
		imageSizes.put( 29, "/29x43/" );
	}
	
	/**
	 * Appends a size segment to getThumbUrl(). A known width uses its own segment. An unknown
	 * width borrows the segment of the nearest known width and is stored, so a later call is a
	 * direct lookup. Example: 150 is 3 from 147 and 15 from 165, so it gets "/147x225/".
	 */
	public String getThumbByWidth( int val ) {
		String res;
		if( !imageSizes.containsKey( val ) ){
			String tag = getSizeTag( val );
			imageSizes.put(val, tag);
			res = getThumbUrl() + tag;
		} else {
			res = getThumbUrl() + imageSizes.get( val );
		}
		return res;
	}
	
	// Picks the size tag of the nearest known width
	private String getSizeTag ( int val ) {
		String size = "";
		// Starting at the largest int means the first key checked always wins at first. The table
		// is filled statically, so the result is never the empty string.
		int dist = 0x7FFFFFFF; // max (Integer)
		Set<Integer> keys = imageSizes.keySet();
		for( Integer i : keys ) {
			if( Math.abs(i - val) < dist ) {
				dist = Math.abs(i - val);
				size = imageSizes.get( i );
			}
		}
		return size;
	}
	
	
	public List<Thumbnail> thumbnails;
	public String compilation;
	public int country;
	public List<Integer> categories;
	public List<Integer> genres;
	public List<Integer> years;
	/**
	 * Double.MIN_VALUE is the smallest positive double, not a negative number, so these defaults
	 * are just above zero.
	 */
	public double iviRating = Double.MIN_VALUE;
	public double iviRating10 = Double.MIN_VALUE;
	public double kpRating = Double.MIN_VALUE;
	public double imdbRating = Double.MIN_VALUE;
	public String description;
	public boolean isSerial;
	public int seasonCount = 1;
	/**
	 * Cache for the chosen image path. getSerialImage and getRelatedImage also write to it, so
	 * after they find a match, getThumbUrl returns their path.
	 */
	private String thumbUrl = null;

	/**
	 * Returns the cached path if there is one. Otherwise it takes the first "PromoImgImageFile"
	 * entry, then the first "Thumbnail" entry. A null result is not cached, so the search runs
	 * again on the next call.
	 */
	public String getThumbUrl() {
		if(thumbUrl != null) {
			return thumbUrl;
		}

		if(thumbnails != null) {
			int thumb_count = thumbnails.size();
			Thumbnail thumb;

			for (int j = 0; j<thumb_count; j++) {
				thumb = thumbnails.get(j);
				if ("PromoImgImageFile".compareTo(thumb.type)==0) {
					thumbUrl = thumb.path;
					return thumbUrl;
				}
			}
			for (int j = 0; j<thumb_count; j++) {
				thumb = thumbnails.get(j);
				if ("Thumbnail".compareTo(thumb.type)==0) {
					thumbUrl = thumb.path;
					return thumbUrl;
				}
			}			
		}

		return null;
	}

	/**
	 * Prefers the first "B2BImageFile" entry and caches it. Otherwise it uses getThumbUrl.
	 */
	public String getSerialImage() {
		if(thumbnails != null) {
			int thumb_count = thumbnails.size();
			Thumbnail thumb;

			for (int j = 0; j<thumb_count; j++) {
				thumb = thumbnails.get(j);
				if ("B2BImageFile".compareTo(thumb.type)==0) {
					thumbUrl = thumb.path;
					return thumbUrl;
				}
			}
		}
		
		return getThumbUrl();
	}
	
	/**
	 * Tries the first "PromoImgImageFile" entry, then the first "Poster" entry, and caches
	 * whichever matches. Otherwise it falls back to getThumbUrl.
	 */
	public String getRelatedImage() {
		if(thumbnails != null) {
			int thumb_count = thumbnails.size();
			Thumbnail thumb;

			for (int j = 0; j<thumb_count; j++) {
				thumb = thumbnails.get(j);
				if ("PromoImgImageFile".compareTo(thumb.type)==0) {
					thumbUrl = thumb.path;
					return thumbUrl;
				}
			}
			for (int j = 0; j<thumb_count; j++) {
				thumb = thumbnails.get(j);
				if ("Poster".compareTo(thumb.type)==0) {
					thumbUrl = thumb.path;
					return thumbUrl;
				}
			}
		}

		return getThumbUrl();
	}
	
	/**
	 * Returns only a "FrameImageFile" whose width is exactly 180. A frame of any other width gives
	 * null.
	 */
	public Thumbnail getFrameImage() {
		Thumbnail thumb = null;
		if (thumbnails != null) {
			int thumb_count = thumbnails.size();

			for (int j = 0; j<thumb_count; j++) {
				thumb = thumbnails.get(j);
				if ("FrameImageFile".compareTo(thumb.type)==0) {
					if( thumb.width == 180 ) {
						return thumb;
					}
				}
			}
		}

		return null;
	}


	public BaseContent(int id, String title) {
		Id = id;
		Title = title;
	}
}
